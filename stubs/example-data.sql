-- Example rows for the stand-in server, for the README's start:
--   mariadb -u root afs_server < stubs/example-data.sql
DELETE FROM adressen;
DELETE FROM ansprechpartner;
INSERT INTO adressen (Adresse, Art, Anrede, Firma1, Name, Vorname, Strasse, Plz, Ort, Land, Telefon, `E-Mail`,
	Umsatz, Umsatz_Jahr, Umsatz_Vorjahr, Umsatz_VorVorjahr, Laenge, Breite) VALUES
	(1, 0, 'Herr', 'Muster GmbH', 'Muster', 'Max', 'Hauptstr. 1', '60311', 'Frankfurt', 'D', '069 123', 'info@muster.de', 12000, 5000, 4000, 3000, 50.11, 8.68),
	(2, 1, 'Frau', 'Beispiel AG', 'Beispiel', 'Anna', 'Ringweg 5', '55116', 'Mainz', 'D', '06131 456', 'anna@beispiel.de', 8000, 2000, 3000, 3000, 50.0, 8.27),
	(3, 2, 'Herr', 'Neukunde KG', 'Neu', 'Karl', '', '10115', 'Berlin', 'D', '', '', 0, 0, 0, 0, 52.53, 13.38);
INSERT INTO ansprechpartner (Zaehler, Adresse, Anrede, Vorname, Name, Telefon, EMail) VALUES
	(1, 1, 'Frau', 'Erika', 'Muster', '069 124', 'erika@muster.de');
