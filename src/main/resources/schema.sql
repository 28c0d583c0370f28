-- The product's own tables (MariaDB/MySQL). Each table has just the columns that the SQL in
-- src/main/java names; the server runs with lower_case_table_names=1, so edc_reportSheet and
-- edc_reportsheet are one table. Dates and times are kept as the strings the code writes.
-- Ids: most tables are keyed by a uuid the code generates (ReportUtil.UUID / Util.getUUID);
-- edc_impexp_report_log, edc_impexp_report_logdetail, edc_log and edc_operate_log have generated
-- ids (edc_impexp_report_log's id is read back by its uuid after the insert).
-- isdeleted / isDelete / isCancel default to 0: the inserts leave them out and the lists filter on 0.
-- Drop-and-create, so loading it again gives clean tables.

-- Report sheets (boards / canvases) ------------------------------------------------------------
DROP TABLE IF EXISTS edc_reportsheet;
CREATE TABLE edc_reportsheet (
  uuid VARCHAR(100),
  appid VARCHAR(100),
  name VARCHAR(255),
  groupId VARCHAR(100),
  boardId VARCHAR(100),
  creator INT,
  createTime VARCHAR(50),
  quickType VARCHAR(50),
  cusCode LONGTEXT,
  isdeleted INT DEFAULT 0,
  previewImage LONGTEXT,
  showorder INT,
  snapshotName VARCHAR(255),
  snapshotRealName VARCHAR(255),
  KEY (uuid)
);

DROP TABLE IF EXISTS edc_reportsheetfield;
CREATE TABLE edc_reportsheetfield (
  uuid VARCHAR(100),
  reportSheetId VARCHAR(100),
  sheetIndex INT,
  name VARCHAR(255),
  text TEXT,
  nameIndex INT,
  expandType VARCHAR(50),
  thumbnail VARCHAR(50),
  hiddenContext TEXT,
  cellType VARCHAR(50),
  displayType VARCHAR(50),
  x INT,
  y INT,
  xCount INT,
  yCount INT,
  leftX INT,
  leftY INT,
  topX INT,
  topY INT,
  refX INT,
  refY INT,
  cellText TEXT,
  showorder INT,
  asis TEXT,
  style TEXT,
  width INT,
  height INT,
  dataSetId VARCHAR(100),
  dateTimeView VARCHAR(50),
  dateRange TEXT,
  customTimes TEXT,
  transType VARCHAR(50),
  transSelectOptions TEXT,
  subordination TEXT,
  dateTimeProp TEXT,
  browserType TEXT,
  styleTransType VARCHAR(50),
  progressBaseValue INT,
  progressColor VARCHAR(50),
  highlightDatas TEXT,
  leftFilterField TEXT,
  topFilterField TEXT,
  groupType VARCHAR(50),
  countType VARCHAR(50),
  conditionRule TEXT,
  fixed INT,
  orderType VARCHAR(50),
  openType VARCHAR(50),
  hreflink TEXT,
  mbhreflink TEXT,
  customFilterField TEXT,
  dataFilterField TEXT,
  mutilanguage TEXT,
  isHtml VARCHAR(50),
  colvisible INT,
  rowvisible INT,
  formattertype TEXT,
  prefixAndSuffix TEXT,
  qrcodeType VARCHAR(50),
  qrcodelink TEXT,
  timeVersion BIGINT,
  allNeedFields TEXT,
  KEY (reportSheetId)
);

DROP TABLE IF EXISTS edc_reportqueryfield;
CREATE TABLE edc_reportqueryfield (
  uuid VARCHAR(100),
  sheetId VARCHAR(100),
  dataSetId VARCHAR(100),
  asNameIndex INT,
  nameIndex INT,
  name VARCHAR(255),
  text TEXT,
  displayType VARCHAR(50),
  browserType TEXT,
  selectOptions TEXT,
  showWhere TEXT,
  advancedSearchType VARCHAR(50),
  defaultValueType VARCHAR(50),
  defaultValue TEXT,
  showOrder INT,
  filterType VARCHAR(50),
  fieldOptions TEXT,
  sqlOptions TEXT,
  snapshotValue TEXT,
  selectedKey INT,
  selectTableName VARCHAR(255),
  selectDataField VARCHAR(255),
  selectNameField VARCHAR(255),
  selectAboutField VARCHAR(255),
  selectParentUuid VARCHAR(100),
  selectParentField VARCHAR(255),
  selectParentCondition TEXT,
  KEY (sheetId)
);

DROP TABLE IF EXISTS edc_reportsheetds;
CREATE TABLE edc_reportsheetds (
  uuid VARCHAR(100),
  sheetId VARCHAR(100),
  dataSetId VARCHAR(100)
);

DROP TABLE IF EXISTS edc_reportsheetlayout;
CREATE TABLE edc_reportsheetlayout (
  boardId VARCHAR(100),
  sheetId VARCHAR(100),
  width INT,
  height INT,
  x INT,
  y INT,
  type VARCHAR(50)
);

DROP TABLE IF EXISTS edc_reportsheetprops;
CREATE TABLE edc_reportsheetprops (
  uuid VARCHAR(100),
  sheetId VARCHAR(100),
  sheetIndex INT,
  gridline INT,
  rowHeaderVisible INT,
  colHeaderVisible INT,
  name VARCHAR(255),
  printInfo TEXT,
  printLineVisible INT,
  child_merge INT,
  column_config TEXT
);

DROP TABLE IF EXISTS edc_reportsheetsplit;
CREATE TABLE edc_reportsheetsplit (
  uuid VARCHAR(100),
  sheetId VARCHAR(100),
  sheetIndex INT,
  splitType VARCHAR(50),
  showOrder VARCHAR(50),
  pageRowCount INT,
  pageColCount INT,
  width INT,
  height INT,
  mainFieldName VARCHAR(255),
  splitFieldName VARCHAR(255),
  splitFieldRowCount INT,
  emptyText TEXT,
  startEmptyText TEXT,
  autoFill VARCHAR(50),
  splitPageEnable INT,
  dynamicSheetCell VARCHAR(255)
);

DROP TABLE IF EXISTS edc_reportworkbookprops;
CREATE TABLE edc_reportworkbookprops (
  sheetId VARCHAR(100),
  backgroundImage LONGTEXT,
  backgroundImageLayout VARCHAR(50),
  scrollbarShowMax INT,
  excelSheet INT,
  secondauth INT,
  doubleauth INT,
  authverifier INT
);

DROP TABLE IF EXISTS edc_reportsheetchart;
CREATE TABLE edc_reportsheetchart (
  uuid VARCHAR(100),
  sheetId VARCHAR(100),
  sheetIndex INT,
  name VARCHAR(255),
  x INT,
  y INT,
  width INT,
  height INT,
  startRow INT,
  startColumn INT,
  startRowOffset INT,
  startColumnOffset INT,
  formula TEXT,
  chartType VARCHAR(50)
);

DROP TABLE IF EXISTS edc_reportstchartseries;
CREATE TABLE edc_reportstchartseries (
  uuid VARCHAR(100),
  chartId VARCHAR(100),
  sheetId VARCHAR(100),
  name VARCHAR(255),
  xValues TEXT,
  yValues TEXT,
  chartType VARCHAR(50),
  axisGroup VARCHAR(50)
);

DROP TABLE IF EXISTS edc_reportsheetsnapshot;
CREATE TABLE edc_reportsheetsnapshot (
  uuid VARCHAR(100),
  sheetId VARCHAR(100),
  name VARCHAR(255),
  advanced LONGTEXT,
  allSheets LONGTEXT,
  createTime VARCHAR(50)
);

DROP TABLE IF EXISTS edc_reportsheetsnapshotdt;
CREATE TABLE edc_reportsheetsnapshotdt (
  uuid VARCHAR(100),
  snapshotId VARCHAR(100),
  sheetId VARCHAR(100),
  sheetIndex INT,
  workbook LONGTEXT,
  createTime VARCHAR(50)
);

-- only read (the sheet group list); nothing in the code writes it
-- Boards ---------------------------------------------------------------------------------------
DROP TABLE IF EXISTS edc_reportboard;
CREATE TABLE edc_reportboard (
  uuid VARCHAR(100),
  name VARCHAR(255),
  groupId VARCHAR(100),
  creator INT,
  createTime VARCHAR(50),
  showorder INT
);

DROP TABLE IF EXISTS edc_reportboardgroup;
CREATE TABLE edc_reportboardgroup (
  uuid VARCHAR(100),
  name VARCHAR(255),
  showorder INT
);

-- Data sets ------------------------------------------------------------------------------------
DROP TABLE IF EXISTS edc_reportdataset;
CREATE TABLE edc_reportdataset (
  uuid VARCHAR(100),
  name VARCHAR(255),
  groupId VARCHAR(100),
  template VARCHAR(50),
  templateId VARCHAR(255),
  creator INT,
  createTime VARCHAR(50),
  showorder INT,
  isdeleted INT DEFAULT 0,
  connectId VARCHAR(100),
  KEY (uuid)
);

DROP TABLE IF EXISTS edc_reportdsgroup;
CREATE TABLE edc_reportdsgroup (
  uuid VARCHAR(100),
  name VARCHAR(255),
  showorder INT
);

-- tableName holds the SQL text for temp tables (DataSetTempTableBiz), hence TEXT.
DROP TABLE IF EXISTS edc_reportdstable;
CREATE TABLE edc_reportdstable (
  uuid VARCHAR(100),
  dataSetId VARCHAR(100),
  tableName TEXT,
  joinType VARCHAR(50),
  refTable VARCHAR(50),
  nameIndex INT,
  shortIndex INT,
  name VARCHAR(255),
  tempTableId VARCHAR(100),
  dataTable VARCHAR(100),
  parentTable VARCHAR(100),
  KEY (dataSetId)
);

DROP TABLE IF EXISTS edc_reportdsfield;
CREATE TABLE edc_reportdsfield (
  field1 VARCHAR(255),
  field2 VARCHAR(255),
  tableId VARCHAR(100)
);

DROP TABLE IF EXISTS edc_reportdsfilter;
CREATE TABLE edc_reportdsfilter (
  uuid VARCHAR(100),
  dataSetId VARCHAR(100),
  parentId VARCHAR(100),
  type VARCHAR(50),
  fieldName VARCHAR(255),
  optionType VARCHAR(50),
  value TEXT,
  conditionType VARCHAR(50),
  conditionSql TEXT
);

DROP TABLE IF EXISTS edc_reportdsshowfield;
CREATE TABLE edc_reportdsshowfield (
  uuid VARCHAR(100),
  dataSetId VARCHAR(100),
  name VARCHAR(255),
  text VARCHAR(255),
  nameIndex INT
);

DROP TABLE IF EXISTS edc_reportdsaddcoloumns;
CREATE TABLE edc_reportdsaddcoloumns (
  uuid VARCHAR(100),
  dataSetId VARCHAR(100),
  type VARCHAR(50),
  sqlcontent TEXT,
  calcontent TEXT,
  sqlrule TEXT,
  beforecol VARCHAR(255),
  name VARCHAR(255),
  content TEXT
);

DROP TABLE IF EXISTS edc_reportdsorderby;
CREATE TABLE edc_reportdsorderby (
  uuid VARCHAR(100),
  dataSetId VARCHAR(100),
  nameIndex INT,
  name VARCHAR(255),
  text VARCHAR(255),
  orderType VARCHAR(50),
  displayType VARCHAR(50),
  browserType TEXT,
  selectOptions TEXT,
  aggType VARCHAR(50),
  qfwSwitch VARCHAR(50),
  isAgg VARCHAR(50),
  priority INT
);

DROP TABLE IF EXISTS edc_reportdsaggregate;
CREATE TABLE edc_reportdsaggregate (
  uuid VARCHAR(100),
  dataSetId VARCHAR(100),
  groupBy TEXT,
  countType VARCHAR(50),
  fieldname VARCHAR(255),
  field VARCHAR(255),
  dsorder INT
);

DROP TABLE IF EXISTS edc_reportdstemptable;
CREATE TABLE edc_reportdstemptable (
  uuid VARCHAR(100),
  dataSetId VARCHAR(100),
  name VARCHAR(255),
  sqltext LONGTEXT
);

DROP TABLE IF EXISTS edc_reportdsrighttable;
CREATE TABLE edc_reportdsrighttable (
  uuid VARCHAR(100),
  dataSetId VARCHAR(100),
  name VARCHAR(255),
  rightTableType VARCHAR(50),
  methodType VARCHAR(50),
  serverPath TEXT,
  paramDatas TEXT,
  rightTableFields TEXT
);

DROP TABLE IF EXISTS edc_reportdsinftable;
CREATE TABLE edc_reportdsinftable (
  uuid VARCHAR(100),
  dataSetId VARCHAR(100),
  name VARCHAR(255),
  remark TEXT
);

DROP TABLE IF EXISTS edc_reportdsinffield;
CREATE TABLE edc_reportdsinffield (
  uuid VARCHAR(100),
  dataSetId VARCHAR(100),
  tableId VARCHAR(100),
  name VARCHAR(255),
  remark TEXT
);

-- id is a uuid the code generates (Util.getUUID / UUID.randomKey); tableid is the ESB event id or
-- the mobile-mode API path.
DROP TABLE IF EXISTS edc_reportdsinfparams;
CREATE TABLE edc_reportdsinfparams (
  id VARCHAR(100),
  dataSetId VARCHAR(100),
  tableid VARCHAR(255),
  paramName VARCHAR(255),
  paramValue TEXT
);

-- Data loaders ---------------------------------------------------------------------------------
DROP TABLE IF EXISTS edc_reportdataloader;
CREATE TABLE edc_reportdataloader (
  uuid VARCHAR(100),
  name VARCHAR(255),
  groupId VARCHAR(100),
  creator INT,
  createDateTime VARCHAR(50),
  updater INT,
  updateDateTime VARCHAR(50),
  isDelete INT DEFAULT 0,
  graphXml LONGTEXT
);

-- id is the node id of the loader graph that the page sends, not a generated key.
DROP TABLE IF EXISTS edc_reportdlnode;
CREATE TABLE edc_reportdlnode (
  uuid VARCHAR(100),
  id VARCHAR(100),
  dataLoaderId VARCHAR(100),
  type VARCHAR(50),
  dataSource VARCHAR(100),
  dataTable VARCHAR(255),
  dataSet VARCHAR(100),
  filterCondition TEXT,
  transField VARCHAR(255),
  transDataMap TEXT,
  countGroupField TEXT,
  countField TEXT,
  seqName VARCHAR(255),
  splitField VARCHAR(255),
  splitFlag VARCHAR(50),
  splitCustomFlag VARCHAR(255),
  mergeField TEXT,
  mergeFlag VARCHAR(50),
  mergeCustomFlag VARCHAR(255),
  modeId VARCHAR(100),
  source TEXT,
  target TEXT,
  targetFieldMapping TEXT,
  dmlType VARCHAR(50),
  dmlSql LONGTEXT,
  params LONGTEXT
);

DROP TABLE IF EXISTS edc_reportdlstatus;
CREATE TABLE edc_reportdlstatus (
  uuid VARCHAR(100),
  statusType VARCHAR(50),
  statusMessage TEXT
);

DROP TABLE IF EXISTS edc_reportdlseq;
CREATE TABLE edc_reportdlseq (
  uuid VARCHAR(100),
  currentSeq INT
);

-- Import / export logs -------------------------------------------------------------------------
-- id is generated; the code reads it back with "select id ... where uuid = ?" after the insert.
-- datatype is only listed (GetImpExpReportLogCmd), never written.
DROP TABLE IF EXISTS edc_impexp_report_log;
CREATE TABLE edc_impexp_report_log (
  id INT AUTO_INCREMENT PRIMARY KEY,
  uuid VARCHAR(100),
  appid TEXT,
  creator INT,
  createdate VARCHAR(20),
  createtime VARCHAR(20),
  fileid INT,
  type INT,
  filename VARCHAR(255),
  filepath TEXT,
  datatype VARCHAR(50)
);

DROP TABLE IF EXISTS edc_impexp_report_logdetail;
CREATE TABLE edc_impexp_report_logdetail (
  id INT AUTO_INCREMENT PRIMARY KEY,
  logid INT,
  tablename VARCHAR(255),
  logtype INT,
  message TEXT,
  appid VARCHAR(255)
);

-- Operation logs -------------------------------------------------------------------------------
-- edc_log is listed and rolled back (isCancel is set); RollbackLogger.submit writes its rows.
DROP TABLE IF EXISTS edc_log;
CREATE TABLE edc_log (
  logid INT AUTO_INCREMENT PRIMARY KEY,
  uuid VARCHAR(100),
  logtype INT,
  logRef VARCHAR(255),
  logRefType INT,
  logcontent TEXT,
  operatorName VARCHAR(255),
  operateDatetime VARCHAR(50),
  isCancel INT DEFAULT 0,
  rollbackSql LONGTEXT,
  redoSql LONGTEXT
);

-- GetLogListCmd filters dates on createdate; LogUtil writes the date to operatedate and createdate.
DROP TABLE IF EXISTS edc_operate_log;
CREATE TABLE edc_operate_log (
  id INT AUTO_INCREMENT PRIMARY KEY,
  uuid VARCHAR(100),
  operator INT,
  operate VARCHAR(255),
  modetype VARCHAR(50),
  pagetype VARCHAR(50),
  targetid VARCHAR(255),
  params LONGTEXT,
  operatetype VARCHAR(50),
  clientip VARCHAR(50),
  operatedate VARCHAR(20),
  operatetime VARCHAR(20),
  description TEXT,
  createdate VARCHAR(20)
);

-- Older report tables the code still reads (ListReportCmd, GetDataConnectCmd, GetDataTablesCmd,
-- GetTableFieldsCmd, GetDataSetByReportIdCmd, GetDataSetDatasCmd, GetFilesCmd); nothing writes them.
DROP TABLE IF EXISTS edc_report;
CREATE TABLE edc_report (
  uuid VARCHAR(100),
  name VARCHAR(255),
  description TEXT,
  creator INT,
  createTime VARCHAR(50),
  showorder INT
);

DROP TABLE IF EXISTS edc_reportdataconnect;
CREATE TABLE edc_reportdataconnect (
  uuid VARCHAR(100),
  name VARCHAR(255),
  template VARCHAR(50),
  templateid VARCHAR(255),
  creator INT,
  createTime VARCHAR(50)
);

DROP TABLE IF EXISTS edc_reportconnectid;
CREATE TABLE edc_reportconnectid (
  reportid VARCHAR(100),
  connectid VARCHAR(100)
);

DROP TABLE IF EXISTS edc_reportdatatable;
CREATE TABLE edc_reportdatatable (
  uuid VARCHAR(100),
  tableName VARCHAR(255),
  tableType VARCHAR(50),
  tableSource TEXT
);

DROP TABLE IF EXISTS edc_reportdsfiles;
CREATE TABLE edc_reportdsfiles (
  uuid VARCHAR(100),
  name VARCHAR(255),
  fileType VARCHAR(50),
  createDateTime VARCHAR(50)
);
