-- Datenbank der Transportobjekte mit dem Benutzer der Voreinstellungen (appuser, leeres Passwort).
-- Aufruf als Administrator: mariadb < config/database.sql
CREATE DATABASE IF NOT EXISTS robot;
CREATE TABLE IF NOT EXISTS robot.transobj (
	Nr     INT NOT NULL PRIMARY KEY,
	Name   VARCHAR(100) NOT NULL,
	Radius FLOAT NOT NULL,
	Height FLOAT NOT NULL
);
CREATE USER IF NOT EXISTS 'appuser'@'localhost' IDENTIFIED BY '';
CREATE USER IF NOT EXISTS 'appuser'@'%' IDENTIFIED BY '';
GRANT SELECT, INSERT, UPDATE, DELETE ON robot.* TO 'appuser'@'localhost';
GRANT SELECT, INSERT, UPDATE, DELETE ON robot.* TO 'appuser'@'%';
