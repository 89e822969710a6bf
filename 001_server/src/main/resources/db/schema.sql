-- The geocoder's area table for the sample country XX (CountryProfile table suffix _XX).
-- One row per area and language. AREA_NAME is the name searched for, REAL_NAME the name shown.
-- LEVELn_AREA_ID is the id of the area containing this one at admin level n.
-- PARTITION_ID is the partition key, the data covering area (dca) of the row.
CREATE TABLE GC_AREA_XX (
  AREA_ID NUMBER NOT NULL,
  AREA_NAME VARCHAR2(64) NOT NULL,
  REAL_NAME VARCHAR2(64) NOT NULL,
  LANG_CODE VARCHAR2(3) NOT NULL,
  ADMIN_LEVEL NUMBER NOT NULL,
  LEVEL1_AREA_ID NUMBER,
  LEVEL2_AREA_ID NUMBER,
  LEVEL3_AREA_ID NUMBER,
  LEVEL4_AREA_ID NUMBER,
  LEVEL5_AREA_ID NUMBER,
  LEVEL6_AREA_ID NUMBER,
  LEVEL7_AREA_ID NUMBER,
  CENTER_LONG NUMBER,
  CENTER_LAT NUMBER,
  ROAD_SEGMENT_ID NUMBER,
  POSTAL_CODE VARCHAR2(16),
  COUNTRY_CODE_2 VARCHAR2(2) NOT NULL,
  PARTITION_ID NUMBER NOT NULL
);
