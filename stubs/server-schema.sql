-- Stand-in for the company server's database behind the DataSnap stand-in (stubs/java/com/embarcadero):
-- the tables and columns of SettingsActivity's SQL, in MariaDB's dialect. Load it as root:
--   mariadb -u root < stubs/server-schema.sql
CREATE DATABASE IF NOT EXISTS afs_server;
CREATE USER IF NOT EXISTS 'afs'@'%' IDENTIFIED BY 'afs';
GRANT ALL PRIVILEGES ON afs_server.* TO 'afs'@'%';
USE afs_server;

DROP TABLE IF EXISTS anrede, adressen, ansprechpartner, auftrag, auftrag_art, positionen, dokument,
	mitarbeiter, zahlart, bestellart;

CREATE TABLE anrede (ID INT PRIMARY KEY, Bezeichnung VARCHAR(50));

CREATE TABLE adressen (
	Adresse INT AUTO_INCREMENT PRIMARY KEY, Mandant VARCHAR(10) DEFAULT '1', Art INT DEFAULT 0,
	Anrede VARCHAR(50), Firma1 VARCHAR(255), Name VARCHAR(255), Vorname VARCHAR(255), Strasse VARCHAR(255),
	Plz VARCHAR(20), Ort VARCHAR(255), Land VARCHAR(100), Telefon VARCHAR(50), Telefon2 VARCHAR(50),
	Umsatz DOUBLE DEFAULT 0, Umsatz_Jahr DOUBLE DEFAULT 0, Umsatz_Vorjahr DOUBLE DEFAULT 0,
	Umsatz_VorVorjahr DOUBLE DEFAULT 0, Warnung VARCHAR(255), `E-Mail` VARCHAR(255), Laenge DOUBLE,
	Breite DOUBLE, Internet VARCHAR(255), `Update` DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP);

CREATE TABLE ansprechpartner (
	Zaehler INT AUTO_INCREMENT PRIMARY KEY, Mandant VARCHAR(10) DEFAULT '1', Adresse INT, Anrede VARCHAR(50),
	Vorname VARCHAR(255), Name VARCHAR(255), Telefon VARCHAR(50), Handy VARCHAR(50), EMail VARCHAR(255),
	`Update` DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP);

CREATE TABLE auftrag (
	Auftrag INT PRIMARY KEY, Mandant VARCHAR(10) DEFAULT '1', Adresse1 INT, Betrag DOUBLE, Offen DOUBLE,
	Vorgangsdatum DATE, Vorgangsnummer VARCHAR(50), Bestellart INT, Zahlungsart INT, Lieferart INT, Art INT,
	gedruckt BOOLEAN DEFAULT TRUE, fortgefuehrt BOOLEAN DEFAULT FALSE, Storniert BOOLEAN DEFAULT FALSE,
	`Update` DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP);

CREATE TABLE auftrag_art (Art INT PRIMARY KEY, Bezeichnung VARCHAR(100));

CREATE TABLE positionen (
	Auftrag INT, Artikel VARCHAR(50), Pos INT, Bestellnummer VARCHAR(50), PBezeichnung VARCHAR(255),
	Anzahl DOUBLE, EK DOUBLE, Preis DOUBLE, Rabatt INT);

CREATE TABLE dokument (Adresse INT, Mitarbeiter INT, Titel VARCHAR(255), Bemerkung TEXT, Erfasst DATETIME);

CREATE TABLE mitarbeiter (
	Mitarbeiter INT PRIMARY KEY, Mandant VARCHAR(10) DEFAULT '1', Anmeldename VARCHAR(50), Anrede VARCHAR(50),
	Name VARCHAR(255), Vorname VARCHAR(255),
	`Update` DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP);

CREATE TABLE zahlart (Zahlungsart INT PRIMARY KEY, Art VARCHAR(100));

CREATE TABLE bestellart (Bestellart INT PRIMARY KEY, Art VARCHAR(100));
