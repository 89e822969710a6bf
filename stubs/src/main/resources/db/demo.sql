-- Stand-in demo rows for the database that can't be had here, written for this project.
-- Loaded after every db/schema.sql at first connection.

-- geocoder areas
-- Sample country XX (admin levels: 1 country, 2 region, 3 municipality, 4 settlement).
-- Region 10 has a row in English and one in French. Regions 30 and 40 are both LAKES.
-- Municipality 200 is SPRINGFIELD in both languages. Settlement 1001 is named like its
-- municipality 100. ELMWOOD is a settlement in municipalities 100 and 200.
INSERT INTO GC_AREA_XX (AREA_ID, AREA_NAME, REAL_NAME, LANG_CODE, ADMIN_LEVEL, LEVEL1_AREA_ID, LEVEL2_AREA_ID, LEVEL3_AREA_ID, LEVEL4_AREA_ID, CENTER_LONG, CENTER_LAT, ROAD_SEGMENT_ID, POSTAL_CODE, COUNTRY_CODE_2, PARTITION_ID) VALUES
  (1, 'XX', 'Sample Country', 'ENG', 1, 1, NULL, NULL, NULL, 10.5, 51.0, 0, NULL, 'XX', 1),
  (10, 'NORTHLAND', 'Northland', 'ENG', 2, 1, 10, NULL, NULL, 10.2, 51.8, 0, NULL, 'XX', 1),
  (10, 'NORDLANDE', 'Nordlande', 'FRE', 2, 1, 10, NULL, NULL, 10.2, 51.8, 0, NULL, 'XX', 1),
  (20, 'SOUTHLAND', 'Southland', 'ENG', 2, 1, 20, NULL, NULL, 10.4, 50.2, 0, NULL, 'XX', 1),
  (30, 'LAKES', 'Lakes', 'ENG', 2, 1, 30, NULL, NULL, 11.3, 51.4, 0, NULL, 'XX', 1),
  (40, 'LAKES', 'Lakes', 'ENG', 2, 1, 40, NULL, NULL, 9.6, 50.7, 0, NULL, 'XX', 1),
  (100, 'OAKVILLE', 'Oakville', 'ENG', 3, 1, 10, 100, NULL, 10.11, 51.72, 5001, '1100', 'XX', 1),
  (110, 'PINEHURST', 'Pinehurst', 'ENG', 3, 1, 10, 110, NULL, 10.35, 51.9, 5002, '1200', 'XX', 1),
  (200, 'SPRINGFIELD', 'Springfield', 'ENG', 3, 1, 20, 200, NULL, 10.45, 50.15, 5003, '2100', 'XX', 1),
  (200, 'SPRINGFIELD', 'Springfield', 'FRE', 3, 1, 20, 200, NULL, 10.45, 50.15, 5003, '2100', 'XX', 1),
  (300, 'RIVERTON', 'Riverton', 'ENG', 3, 1, 30, 300, NULL, 11.25, 51.45, 5004, '3100', 'XX', 1),
  (400, 'RIVERTON', 'Riverton', 'ENG', 3, 1, 40, 400, NULL, 9.65, 50.75, 5005, '4100', 'XX', 1),
  (1001, 'OAKVILLE', 'Oakville', 'ENG', 4, 1, 10, 100, 1001, 10.12, 51.71, 6001, '1101', 'XX', 1),
  (1002, 'ELMWOOD', 'Elmwood', 'ENG', 4, 1, 10, 100, 1002, 10.05, 51.76, 6002, '1102', 'XX', 1),
  (1101, 'ASHFORD', 'Ashford', 'ENG', 4, 1, 10, 110, 1101, 10.38, 51.93, 6003, '1201', 'XX', 1),
  (2001, 'GREENFIELD', 'Greenfield', 'ENG', 4, 1, 20, 200, 2001, 10.5, 50.1, 6004, '2101', 'XX', 1),
  (2002, 'ELMWOOD', 'Elmwood', 'ENG', 4, 1, 20, 200, 2002, 10.41, 50.19, 6005, '2102', 'XX', 1),
  (3001, 'MILLBROOK', 'Millbrook', 'ENG', 4, 1, 30, 300, 3001, 11.21, 51.47, 6006, '3101', 'XX', 1),
  (4001, 'MILLBROOK', 'Millbrook', 'ENG', 4, 1, 40, 400, 4001, 9.62, 50.78, 6007, '4101', 'XX', 1);

-- csw
-- Record type 1 (csw:Record) uses the reference schema csw-record.xsd, which also declares
-- BriefRecord and SummaryRecord; record type 2 (ex:Dataset) has its own schema. Three records.
INSERT INTO MDSYS.CSW_XSD_REFS (XSD_REF, XSD) VALUES ('csw-record.xsd',
  '<xsd:schema xmlns:xsd="http://www.w3.org/2001/XMLSchema" xmlns:csw="http://www.opengis.net/cat/csw" targetNamespace="http://www.opengis.net/cat/csw" elementFormDefault="qualified">
  <xsd:element name="Record" type="csw:RecordType"/>
  <xsd:element name="BriefRecord" type="csw:RecordType"/>
  <xsd:element name="SummaryRecord" type="csw:RecordType"/>
  <xsd:complexType name="RecordType">
    <xsd:sequence>
      <xsd:element name="identifier" type="xsd:string"/>
      <xsd:element name="title" type="xsd:string"/>
    </xsd:sequence>
  </xsd:complexType>
</xsd:schema>');
INSERT INTO MDSYS.CSW_RECORD_TYPES (RECORD_TYPE_ID, NS_URL, TYPE_NAME, XSD_REF, XSD) VALUES
  (1, 'http://www.opengis.net/cat/csw', 'Record', 'csw-record.xsd', NULL),
  (2, 'http://example.com/catalog', 'Dataset', NULL,
  '<xsd:schema xmlns:xsd="http://www.w3.org/2001/XMLSchema" targetNamespace="http://example.com/catalog" elementFormDefault="qualified">
  <xsd:element name="Dataset">
    <xsd:complexType>
      <xsd:sequence>
        <xsd:element name="identifier" type="xsd:string"/>
        <xsd:element name="title" type="xsd:string"/>
        <xsd:element name="extent" type="xsd:string"/>
      </xsd:sequence>
    </xsd:complexType>
  </xsd:element>
</xsd:schema>');
INSERT INTO MDSYS.CSW_RECORDS (RECORD_ID, RECORD_TYPE_ID, RECORD) VALUES
  ('rec-1', 1, '<csw:Record xmlns:csw="http://www.opengis.net/cat/csw"><csw:identifier>rec-1</csw:identifier><csw:title>Rivers</csw:title></csw:Record>'),
  ('rec-2', 1, '<csw:Record xmlns:csw="http://www.opengis.net/cat/csw"><csw:identifier>rec-2</csw:identifier><csw:title>Roads</csw:title></csw:Record>'),
  ('ds-1', 2, '<ex:Dataset xmlns:ex="http://example.com/catalog"><ex:identifier>ds-1</ex:identifier><ex:title>Land cover</ex:title><ex:extent>10 50 12 52</ex:extent></ex:Dataset>');
