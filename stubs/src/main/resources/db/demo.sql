-- Stand-in demo rows for the database that can't be had here, written for this project.
-- Loaded after every db/schema.sql at first connection.

-- geocoder areas
-- Sample country XX (admin levels: 1 country, 2 region, 3 municipality, 4 settlement).
-- Region 10 has a row in English and one in French. Regions 30 and 40 are both LAKES.
-- Municipality 200 is SPRINGFIELD in both languages. Settlement 1001 is named like its
-- municipality 100. ELMWOOD is a settlement in municipalities 100 and 200. Settlement 2201 lies
-- in region 20 under no municipality. Municipality 120 ASHFORD has no settlement of its own; the
-- settlement ASHFORD lies in municipality 110.
INSERT INTO GC_AREA_XX (AREA_ID, AREA_NAME, REAL_NAME, LANG_CODE, ADMIN_LEVEL, LEVEL1_AREA_ID, LEVEL2_AREA_ID, LEVEL3_AREA_ID, LEVEL4_AREA_ID, CENTER_LONG, CENTER_LAT, ROAD_SEGMENT_ID, POSTAL_CODE, COUNTRY_CODE_2, PARTITION_ID) VALUES
  (1, 'XX', 'Sample Country', 'ENG', 1, 1, NULL, NULL, NULL, 10.5, 51.0, 0, NULL, 'XX', 1),
  (10, 'NORTHLAND', 'Northland', 'ENG', 2, 1, 10, NULL, NULL, 10.2, 51.8, 0, NULL, 'XX', 1),
  (10, 'NORDLANDE', 'Nordlande', 'FRE', 2, 1, 10, NULL, NULL, 10.2, 51.8, 0, NULL, 'XX', 1),
  (20, 'SOUTHLAND', 'Southland', 'ENG', 2, 1, 20, NULL, NULL, 10.4, 50.2, 0, NULL, 'XX', 1),
  (30, 'LAKES', 'Lakes', 'ENG', 2, 1, 30, NULL, NULL, 11.3, 51.4, 0, NULL, 'XX', 1),
  (40, 'LAKES', 'Lakes', 'ENG', 2, 1, 40, NULL, NULL, 9.6, 50.7, 0, NULL, 'XX', 1),
  (100, 'OAKVILLE', 'Oakville', 'ENG', 3, 1, 10, 100, NULL, 10.11, 51.72, 5001, '1100', 'XX', 1),
  (110, 'PINEHURST', 'Pinehurst', 'ENG', 3, 1, 10, 110, NULL, 10.35, 51.9, 5002, '1200', 'XX', 1),
  (120, 'ASHFORD', 'Ashford', 'ENG', 3, 1, 10, 120, NULL, 10.6, 51.6, 5006, '1300', 'XX', 1),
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
  (4001, 'MILLBROOK', 'Millbrook', 'ENG', 4, 1, 40, 400, 4001, 9.62, 50.78, 6007, '4101', 'XX', 1),
  (2201, 'HILLCREST', 'Hillcrest', 'ENG', 4, 1, 20, NULL, 2201, 10.3, 50.3, 6008, '2201', 'XX', 1);

-- kml and textures
-- KML_DEMO: lines and polygons (lon/lat, SRID 8307) for KMLServlet, also WFS feature type
-- myns:Shapes; its extent is -9,40.5 to 9,50. The box -10,40,-5,43 holds B_ID 1 and 2; the box
-- -5,41,3,44 holds 6 (a polygon with a hole) and 7 (a multipolygon); 20,20,30,30 holds none.
CREATE TABLE KML_DEMO (B_ID NUMBER PRIMARY KEY, GEOM JAVA_OBJECT);
INSERT INTO KML_DEMO VALUES
  (1, SDO_GEOMETRY(2002, 8307, NULL, SDO_ELEM_INFO_ARRAY(1, 2, 1), SDO_ORDINATE_ARRAY(-9, 41, -8, 42))),
  (2, SDO_GEOMETRY(2003, 8307, NULL, SDO_ELEM_INFO_ARRAY(1, 1003, 1), SDO_ORDINATE_ARRAY(-7, 40.5, -6, 40.5, -6, 41.5, -7, 41.5, -7, 40.5))),
  (3, SDO_GEOMETRY(2002, 8307, NULL, SDO_ELEM_INFO_ARRAY(1, 2, 1), SDO_ORDINATE_ARRAY(2, 45, 3, 46, 4, 45))),
  (4, SDO_GEOMETRY(2003, 8307, NULL, SDO_ELEM_INFO_ARRAY(1, 1003, 1), SDO_ORDINATE_ARRAY(5, 47, 6, 47, 6, 48, 5, 47))),
  (5, SDO_GEOMETRY(2002, 8307, NULL, SDO_ELEM_INFO_ARRAY(1, 2, 1), SDO_ORDINATE_ARRAY(8, 49, 9, 50))),
  (6, SDO_GEOMETRY(2003, 8307, NULL, SDO_ELEM_INFO_ARRAY(1, 1003, 1, 11, 2003, 1),
     SDO_ORDINATE_ARRAY(-4, 41, 0, 41, 0, 45, -4, 45, -4, 41, -3, 42, -3, 43, -2, 43, -2, 42, -3, 42))),
  (7, SDO_GEOMETRY(2007, 8307, NULL, SDO_ELEM_INFO_ARRAY(1, 1003, 1, 11, 1003, 1),
     SDO_ORDINATE_ARRAY(1, 41, 2, 41, 2, 42, 1, 42, 1, 41, 1, 43, 2, 43, 2, 44, 1, 44, 1, 43)));
-- Theme DEMO_CITY with two 2x2 JPEG textures: 1 red, 2 blue.
INSERT INTO MDSYS.SDO_3DTHEMES VALUES (1, 'DEMO_CITY');
INSERT INTO MDSYS.SDO_3DTEXTURES VALUES
  (1, 1, X'FFD8FFE000104A46494600010200000100010000FFDB004300080606070605080707070909080A0C140D0C0B0B0C1912130F141D1A1F1E1D1A1C1C20242E2720222C231C1C2837292C30313434341F27393D38323C2E333432FFDB0043010909090C0B0C180D0D1832211C213232323232323232323232323232323232323232323232323232323232323232323232323232323232323232323232323232FFC00011080002000203012200021101031101FFC4001F0000010501010101010100000000000000000102030405060708090A0BFFC400B5100002010303020403050504040000017D01020300041105122131410613516107227114328191A1082342B1C11552D1F02433627282090A161718191A25262728292A3435363738393A434445464748494A535455565758595A636465666768696A737475767778797A838485868788898A92939495969798999AA2A3A4A5A6A7A8A9AAB2B3B4B5B6B7B8B9BAC2C3C4C5C6C7C8C9CAD2D3D4D5D6D7D8D9DAE1E2E3E4E5E6E7E8E9EAF1F2F3F4F5F6F7F8F9FAFFC4001F0100030101010101010101010000000000000102030405060708090A0BFFC400B51100020102040403040705040400010277000102031104052131061241510761711322328108144291A1B1C109233352F0156272D10A162434E125F11718191A262728292A35363738393A434445464748494A535455565758595A636465666768696A737475767778797A82838485868788898A92939495969798999AA2A3A4A5A6A7A8A9AAB2B3B4B5B6B7B8B9BAC2C3C4C5C6C7C8C9CAD2D3D4D5D6D7D8D9DAE2E3E4E5E6E7E8E9EAF2F3F4F5F6F7F8F9FAFFDA000C03010002110311003F00C0A28A2BC83F443FFFD9'),
  (1, 2, X'FFD8FFE000104A46494600010200000100010000FFDB004300080606070605080707070909080A0C140D0C0B0B0C1912130F141D1A1F1E1D1A1C1C20242E2720222C231C1C2837292C30313434341F27393D38323C2E333432FFDB0043010909090C0B0C180D0D1832211C213232323232323232323232323232323232323232323232323232323232323232323232323232323232323232323232323232FFC00011080002000203012200021101031101FFC4001F0000010501010101010100000000000000000102030405060708090A0BFFC400B5100002010303020403050504040000017D01020300041105122131410613516107227114328191A1082342B1C11552D1F02433627282090A161718191A25262728292A3435363738393A434445464748494A535455565758595A636465666768696A737475767778797A838485868788898A92939495969798999AA2A3A4A5A6A7A8A9AAB2B3B4B5B6B7B8B9BAC2C3C4C5C6C7C8C9CAD2D3D4D5D6D7D8D9DAE1E2E3E4E5E6E7E8E9EAF1F2F3F4F5F6F7F8F9FAFFC4001F0100030101010101010101010000000000000102030405060708090A0BFFC400B51100020102040403040705040400010277000102031104052131061241510761711322328108144291A1B1C109233352F0156272D10A162434E125F11718191A262728292A35363738393A434445464748494A535455565758595A636465666768696A737475767778797A82838485868788898A92939495969798999AA2A3A4A5A6A7A8A9AAB2B3B4B5B6B7B8B9BAC2C3C4C5C6C7C8C9CAD2D3D4D5D6D7D8D9DAE2E3E4E5E6E7E8E9EAF2F3F4F5F6F7F8F9FAFFDA000C03010002110311003F00E5E8A28AFBA3C73FFFD9');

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

-- wfs
-- The WFS service (update sequence 5) and its published feature types, in namespace
-- http://www.example.com/myns (prefix myns): 1 Cities (points) and 2 Parks (polygons; park 2
-- has a pond cut out), relational, over the tables WFS_CITIES and WFS_PARKS (lon/lat, EPSG:4326),
-- and 6 Shapes over KML_DEMO.
INSERT INTO MDSYS.WFS_Service$ (title, providerName, updateSequence) VALUES
  ('Sample Web Feature Service', 'Sample Provider', 5);
CREATE TABLE WFS_CITIES (CITY_ID NUMBER(10) PRIMARY KEY, NAME VARCHAR2(64), POPULATION NUMBER(10), LOCATION JAVA_OBJECT);
INSERT INTO WFS_CITIES VALUES
  (1, 'Oakville', 12000, SDO_GEOMETRY(2001, 4326, NULL, SDO_ELEM_INFO_ARRAY(1, 1, 1), SDO_ORDINATE_ARRAY(10.11, 51.72))),
  (2, 'Springfield', 30500, SDO_GEOMETRY(2001, 4326, NULL, SDO_ELEM_INFO_ARRAY(1, 1, 1), SDO_ORDINATE_ARRAY(10.45, 50.15)));
CREATE TABLE WFS_PARKS (PARK_ID NUMBER(10) PRIMARY KEY, NAME VARCHAR2(64), GEOM JAVA_OBJECT);
INSERT INTO WFS_PARKS VALUES
  (1, 'Elm Park', SDO_GEOMETRY(2003, 4326, NULL, SDO_ELEM_INFO_ARRAY(1, 1003, 1), SDO_ORDINATE_ARRAY(10, 51, 10.2, 51, 10.2, 51.2, 10, 51))),
  (2, 'Lake Park', SDO_GEOMETRY(2003, 4326, NULL, SDO_ELEM_INFO_ARRAY(1, 1003, 1, 11, 2003, 1),
     SDO_ORDINATE_ARRAY(10.3, 50, 10.6, 50, 10.6, 50.3, 10.3, 50.3, 10.3, 50, 10.4, 50.1, 10.4, 50.2, 10.5, 50.2, 10.4, 50.1)));
INSERT INTO MDSYS.WFS_FeatureType$ (featureTypeId, namespaceUrl, namespacePrefix, featureTypeName, title, srs, dataPointer, pkeyCol) VALUES
  (1, 'http://www.example.com/myns', 'myns', 'Cities', 'Cities', 'EPSG:4326', 'WFS_CITIES', 'CITY_ID'),
  (2, 'http://www.example.com/myns', 'myns', 'Parks', 'City parks', 'EPSG:4326', 'WFS_PARKS', 'PARK_ID'),
  (6, 'http://www.example.com/myns', 'myns', 'Shapes', 'KML demo shapes', 'EPSG:4326', 'KML_DEMO', 'B_ID');
-- Document-based feature types in http://www.example.com/inventory (prefix inv): 3 Store and
-- 4 Warehouse share the reference schema inventory.xsd, which declares both (and the AddressType
-- they share); 5 Kiosk has its own schema. Parks' schema is stored and newer than its features'
-- last update, Cities' is not stored. Parks' XMLType column FACILITIES (column id 1) has the
-- schema of a fac:Facilities document; its wrapper schema has not been made yet.
INSERT INTO MDSYS.WFS_RefSchema$ (location, xsd) VALUES ('inventory.xsd',
'<xsd:schema xmlns:xsd="http://www.w3.org/2001/XMLSchema" xmlns:gml="http://www.opengis.net/gml" xmlns:inv="http://www.example.com/inventory" targetNamespace="http://www.example.com/inventory" elementFormDefault="qualified">
  <xsd:import namespace="http://www.opengis.net/gml" schemaLocation="http://schemas.opengis.net/gml/3.1.1/base/gml.xsd"/>
  <xsd:complexType name="AddressType">
    <xsd:sequence><xsd:element name="street" type="xsd:string"/><xsd:element name="city" type="xsd:string"/></xsd:sequence>
  </xsd:complexType>
  <xsd:element name="Store" type="inv:StoreType" substitutionGroup="gml:_Feature"/>
  <xsd:complexType name="StoreType">
    <xsd:complexContent><xsd:extension base="gml:AbstractFeatureType"><xsd:sequence>
      <xsd:element name="name" type="xsd:string"/><xsd:element name="address" type="inv:AddressType"/>
      <xsd:element name="location" type="gml:PointPropertyType"/>
    </xsd:sequence></xsd:extension></xsd:complexContent>
  </xsd:complexType>
  <xsd:element name="Warehouse" type="inv:WarehouseType" substitutionGroup="gml:_Feature"/>
  <xsd:complexType name="WarehouseType">
    <xsd:complexContent><xsd:extension base="gml:AbstractFeatureType"><xsd:sequence>
      <xsd:element name="address" type="inv:AddressType"/><xsd:element name="capacity" type="xsd:int"/>
      <xsd:element name="footprint" type="gml:SurfacePropertyType"/>
    </xsd:sequence></xsd:extension></xsd:complexContent>
  </xsd:complexType>
</xsd:schema>');
INSERT INTO MDSYS.WFS_FeatureType$ (featureTypeId, namespaceUrl, namespacePrefix, featureTypeName, title, srs, docBased, xsdRef, describeFeatureType) VALUES
  (3, 'http://www.example.com/inventory', 'inv', 'Store', 'Stores', 'EPSG:4326', 1, 'inventory.xsd', NULL),
  (4, 'http://www.example.com/inventory', 'inv', 'Warehouse', 'Warehouses', 'EPSG:4326', 1, 'inventory.xsd', NULL),
  (5, 'http://www.example.com/inventory', 'inv', 'Kiosk', 'Kiosks', 'EPSG:4326', 1, NULL,
'<xsd:schema xmlns:xsd="http://www.w3.org/2001/XMLSchema" xmlns:gml="http://www.opengis.net/gml" xmlns:inv="http://www.example.com/inventory" targetNamespace="http://www.example.com/inventory" elementFormDefault="qualified">
  <xsd:import namespace="http://www.opengis.net/gml" schemaLocation="http://schemas.opengis.net/gml/3.1.1/base/gml.xsd"/>
  <xsd:element name="Kiosk" type="inv:KioskType" substitutionGroup="gml:_Feature"/>
  <xsd:complexType name="KioskType">
    <xsd:complexContent><xsd:extension base="gml:AbstractFeatureType"><xsd:sequence>
      <xsd:element name="operator" type="xsd:string"/><xsd:element name="location" type="gml:PointPropertyType"/>
    </xsd:sequence></xsd:extension></xsd:complexContent>
  </xsd:complexType>
</xsd:schema>');
ALTER TABLE WFS_PARKS ADD FACILITIES CLOB;
UPDATE MDSYS.WFS_FeatureType$ SET lastDescribeFeatureTypeGenTS = TIMESTAMP '2024-01-02 00:00:00',
  lastFeatureUpdateTS = TIMESTAMP '2024-01-01 00:00:00', describeFeatureType =
'<xsd:schema xmlns:xsd="http://www.w3.org/2001/XMLSchema" xmlns:gml="http://www.opengis.net/gml" xmlns:myns="http://www.example.com/myns" elementFormDefault="qualified" targetNamespace="http://www.example.com/myns"><xsd:import namespace="http://www.opengis.net/gml" schemaLocation="http://schemas.opengis.net/gml/3.1.1/base/gml.xsd"/><xsd:element name="Parks" substitutionGroup="gml:_Feature" type="myns:ParksType"/><xsd:complexType name="ParksType"><xsd:complexContent><xsd:extension base="gml:AbstractFeatureType"><xsd:sequence><xsd:element minOccurs="0" name="PARK_ID" type="xsd:decimal"/><xsd:element minOccurs="0" name="NAME" type="xsd:string"/><xsd:element minOccurs="0" name="GEOM" type="gml:GeometryPropertyType"/><xsd:element minOccurs="0" name="FACILITIES" type="xsd:string"/></xsd:sequence></xsd:extension></xsd:complexContent></xsd:complexType></xsd:schema>'
  WHERE featureTypeId = 2;
-- Cities' features have a last update too; its schema is made and stored at the first request.
UPDATE MDSYS.WFS_FeatureType$ SET lastFeatureUpdateTS = TIMESTAMP '2024-01-01 00:00:00' WHERE featureTypeId = 1;
INSERT INTO MDSYS.WFS_FeatureTypeXMLCOLINFO$ (id, featureTypeId, columnName, xsdDesc, lastUpdateTS) VALUES (1, 2, 'FACILITIES',
'<xsd:schema xmlns:xsd="http://www.w3.org/2001/XMLSchema" targetNamespace="http://www.example.com/facilities" elementFormDefault="qualified">
  <xsd:element name="Facilities">
    <xsd:complexType><xsd:sequence><xsd:element name="Facility" type="xsd:string" maxOccurs="unbounded"/></xsd:sequence></xsd:complexType>
  </xsd:element>
</xsd:schema>', TIMESTAMP '2024-01-01 00:00:00');
