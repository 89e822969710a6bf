-- kml and textures
-- The 3D themes, by name, and their textures: one JPEG image for each theme and texture id.
CREATE SCHEMA IF NOT EXISTS MDSYS;
CREATE TABLE MDSYS.SDO_3DTHEMES (
  THEME_ID NUMBER PRIMARY KEY,
  NAME VARCHAR2(64) NOT NULL
);
CREATE TABLE MDSYS.SDO_3DTEXTURES (
  THEME_ID NUMBER NOT NULL,
  TEXTURE_ID NUMBER NOT NULL,
  TEXTURE BLOB NOT NULL,
  PRIMARY KEY (THEME_ID, TEXTURE_ID)
);

-- csw
-- The CSW metadata: the published record types, the reference schemas they may share, the records.
-- A record type has either a reference schema (XSD_REF, a row of CSW_XSD_REFS) or its own (XSD).
CREATE SCHEMA IF NOT EXISTS MDSYS;
CREATE TABLE MDSYS.CSW_RECORD_TYPES (
  RECORD_TYPE_ID INTEGER PRIMARY KEY,
  NS_URL VARCHAR2(400) NOT NULL,
  TYPE_NAME VARCHAR2(200) NOT NULL,
  XSD_REF VARCHAR2(200),
  XSD CLOB
);
CREATE TABLE MDSYS.CSW_XSD_REFS (
  XSD_REF VARCHAR2(200) PRIMARY KEY,
  XSD CLOB NOT NULL
);
CREATE TABLE MDSYS.CSW_RECORDS (
  RECORD_ID VARCHAR2(200) PRIMARY KEY,
  RECORD_TYPE_ID INTEGER NOT NULL,
  RECORD CLOB NOT NULL
);

-- wfs
-- The WFS metadata that CacheLoader and the WFS requests read. WFS_Service$: one row, the
-- service's title, provider and update sequence. WFS_FeatureType$: the published feature types,
-- each named namespacePrefix:featureTypeName in namespaceUrl; a relational type's features are
-- the rows of its table dataPointer (pkeyCol gives their ids), a document-based type (docBased 1)
-- has its schema in describeFeatureType or, through xsdRef, in the reference schema stored at
-- that location in WFS_RefSchema$. WFS_FeatureTypeXMLCOLINFO$: the XMLType columns of relational
-- types, with the column's schema (xsdDesc) and its generated wrapper schema (xsdWrapperDesc);
-- objPathInfo is the dotted attribute path of an XMLType attribute of an object column.
CREATE SCHEMA IF NOT EXISTS MDSYS;
CREATE TABLE MDSYS.WFS_Service$ (
  title VARCHAR2(200),
  providerName VARCHAR2(200),
  updateSequence NUMBER NOT NULL
);
CREATE TABLE MDSYS.WFS_FeatureType$ (
  featureTypeId NUMBER PRIMARY KEY,
  namespaceUrl VARCHAR2(400) NOT NULL,
  namespacePrefix VARCHAR2(30) NOT NULL,
  featureTypeName VARCHAR2(100) NOT NULL,
  title VARCHAR2(200),
  srs VARCHAR2(30),
  dataPointer VARCHAR2(100),
  pkeyCol VARCHAR2(30),
  docBased NUMBER(1) DEFAULT 0 NOT NULL,
  xsdRef VARCHAR2(400),
  describeFeatureType CLOB,
  lastDescribeFeatureTypeGenTS TIMESTAMP,
  lastFeatureUpdateTS TIMESTAMP
);
CREATE TABLE MDSYS.WFS_RefSchema$ (
  location VARCHAR2(400) PRIMARY KEY,
  xsd CLOB NOT NULL
);
CREATE TABLE MDSYS.WFS_FeatureTypeXMLCOLINFO$ (
  id NUMBER PRIMARY KEY,
  featureTypeId NUMBER NOT NULL,
  columnName VARCHAR2(30) NOT NULL,
  objPathInfo VARCHAR2(400),
  xsdDesc CLOB NOT NULL,
  xsdWrapperDesc CLOB,
  lastUpdateTS TIMESTAMP,
  lastWrapperGenerateTS TIMESTAMP
);

-- conference
-- Conferences of SdoRequestHandler: the published request, its participants and their
-- approvals, and the result of its execution (XML kept as text).
CREATE SCHEMA IF NOT EXISTS MDSYS;
CREATE SEQUENCE MDSYS.SDO_WS_CONFERENCE_IDS;
CREATE TABLE MDSYS.SDO_WS_CONFERENCE (CONFERENCE_ID NUMBER PRIMARY KEY, REQUEST CLOB);
CREATE TABLE MDSYS.SDO_WS_CONFERENCE_PARTICIPANTS (CONFERENCE_ID NUMBER, PARTICIPANT VARCHAR2(128), HAS_APPROVED NUMBER(1));
CREATE TABLE MDSYS.SDO_WS_CONFERENCE_RESULTS (CONFERENCE_ID NUMBER, RESULT CLOB);
