-- Stands in for the host platform's database: the host tables that the product only reads, with
-- just the columns that the product's SQL (src/main/java) and the host stand-ins (stubs/java) name.
-- Loaded by stubs/db/start after src/main/resources/schema.sql; drop-and-create, so loading it
-- again gives clean tables and the seed rows below.

-- Users, roles, rights ---------------------------------------------------------------------------
DROP TABLE IF EXISTS hrmresource;
CREATE TABLE hrmresource (
  id INT PRIMARY KEY,
  lastname VARCHAR(255),
  loginid VARCHAR(100),
  workcode VARCHAR(100),
  subcompanyid1 INT,
  departmentid INT,
  jobtitle INT,
  seclevel INT
);

DROP TABLE IF EXISTS hrmsubcompany;
CREATE TABLE hrmsubcompany (
  id INT PRIMARY KEY,
  subcompanyname VARCHAR(255),
  supsubcomid INT
);

DROP TABLE IF EXISTS hrmdepartment;
CREATE TABLE hrmdepartment (
  id INT PRIMARY KEY,
  departmentname VARCHAR(255),
  supdepid INT
);

DROP TABLE IF EXISTS hrmjobtitles;
CREATE TABLE hrmjobtitles (
  id INT PRIMARY KEY,
  jobtitlename VARCHAR(255)
);

DROP TABLE IF EXISTS hrmresourcemanager;
CREATE TABLE hrmresourcemanager (
  id INT PRIMARY KEY
);

DROP TABLE IF EXISTS hrmrolemembers;
CREATE TABLE hrmrolemembers (
  roleid INT,
  resourceid INT,
  resourcetype INT,
  rolelevel INT,
  seclevelfrom INT,
  seclevelto INT,
  jobtitlelevel INT,
  subdepid INT
);

-- Rights a user holds (UserImpl.checkRight: one row per user and right key).
DROP TABLE IF EXISTS hrm_right;
CREATE TABLE hrm_right (
  userid INT,
  rightkey VARCHAR(255)
);

-- Resource grants of the host's app builder: a source listed here is hidden from users that no
-- setting of it grants (roletype 'hrm' with the user id, or 'roles' with a role id).
DROP TABLE IF EXISTS edc_appsresource;
CREATE TABLE edc_appsresource (
  settinguuid VARCHAR(100),
  sourceid VARCHAR(100),
  sourcetype VARCHAR(50)
);

DROP TABLE IF EXISTS edc_appsrgiht;
CREATE TABLE edc_appsrgiht (
  settinguuid VARCHAR(100),
  roletype VARCHAR(50),
  roleid INT
);

DROP TABLE IF EXISTS htmllabelindex;
CREATE TABLE htmllabelindex (
  id INT,
  indexdesc VARCHAR(255)
);

DROP TABLE IF EXISTS htmllabelinfo;
CREATE TABLE htmllabelinfo (
  indexid INT,
  languageid INT,
  labelname VARCHAR(255)
);

-- Forms and form-mode ------------------------------------------------------------------------------
DROP TABLE IF EXISTS workflow_bill;
CREATE TABLE workflow_bill (
  id INT PRIMARY KEY,
  tablename VARCHAR(255),
  namelabel INT,
  uuid VARCHAR(100)
);

DROP TABLE IF EXISTS workflow_billfield;
CREATE TABLE workflow_billfield (
  id INT PRIMARY KEY,
  billid INT,
  fieldname VARCHAR(255),
  fieldlabel INT,
  fieldhtmltype VARCHAR(50),
  fielddbtype VARCHAR(255),
  type INT,
  viewtype INT,
  detailtable VARCHAR(255)
);

DROP TABLE IF EXISTS workflow_billdetailtable;
CREATE TABLE workflow_billdetailtable (
  id INT PRIMARY KEY,
  billid INT,
  tablename VARCHAR(255),
  orderid INT
);

DROP TABLE IF EXISTS workflow_selectitem;
CREATE TABLE workflow_selectitem (
  id INT PRIMARY KEY,
  fieldid INT,
  selectvalue INT,
  selectname VARCHAR(255)
);

DROP TABLE IF EXISTS modeinfo;
CREATE TABLE modeinfo (
  id INT PRIMARY KEY,
  modename VARCHAR(255),
  formid INT,
  modecode VARCHAR(100),
  modetype INT,
  isdelete INT,
  dsporder INT
);

DROP TABLE IF EXISTS modeformextend;
CREATE TABLE modeformextend (
  formid INT,
  isvirtualform INT,
  vdatasource VARCHAR(100),
  vformtype INT,
  vsql TEXT
);

DROP TABLE IF EXISTS mode_customtree;
CREATE TABLE mode_customtree (
  id INT PRIMARY KEY,
  treename VARCHAR(255),
  rootname VARCHAR(255),
  expandfirstnode INT,
  isshowsearchtab INT,
  searchbrowserid INT
);

DROP TABLE IF EXISTS workflow_browserurl;
CREATE TABLE workflow_browserurl (
  id INT PRIMARY KEY,
  labelid INT
);

DROP TABLE IF EXISTS mode_browser;
CREATE TABLE mode_browser (
  customid INT,
  showname VARCHAR(255)
);

-- Data sources, mobile-mode APIs and ESB events ------------------------------------------------------
DROP TABLE IF EXISTS datasourcesetting;
CREATE TABLE datasourcesetting (
  pointid VARCHAR(100),
  datasourcename VARCHAR(255),
  type VARCHAR(50),
  sortid INT,
  host VARCHAR(255),
  port INT,
  dbname VARCHAR(255),
  username VARCHAR(255),
  password VARCHAR(255)
);

DROP TABLE IF EXISTS mobilemode_api;
CREATE TABLE mobilemode_api (
  id INT PRIMARY KEY,
  name VARCHAR(255),
  type VARCHAR(50),
  front_path VARCHAR(255),
  front_request_method VARCHAR(20),
  server_addr VARCHAR(255),
  server_path VARCHAR(255),
  is_enabled INT,
  create_time VARCHAR(50),
  sqltext TEXT,
  result_path VARCHAR(255)
);

DROP TABLE IF EXISTS mobilemode_api_front_param;
CREATE TABLE mobilemode_api_front_param (
  id INT PRIMARY KEY,
  api_id INT,
  name VARCHAR(255),
  required INT,
  default_value VARCHAR(255),
  remark VARCHAR(255),
  show_order INT
);

DROP TABLE IF EXISTS mobilemode_api_result_define;
CREATE TABLE mobilemode_api_result_define (
  api_id INT,
  name VARCHAR(255),
  remark VARCHAR(255),
  type VARCHAR(50),
  show_order INT
);

DROP TABLE IF EXISTS esb_event;
CREATE TABLE esb_event (
  eventid VARCHAR(100),
  eventname VARCHAR(255),
  eventtype VARCHAR(50),
  eventstatus INT,
  productcode VARCHAR(100),
  modulecode VARCHAR(100),
  createtime VARCHAR(50),
  sqltext TEXT
);

DROP TABLE IF EXISTS esb_event_params;
CREATE TABLE esb_event_params (
  eventid VARCHAR(100),
  paramname VARCHAR(255),
  paramkey VARCHAR(255),
  paramtype VARCHAR(50),
  description VARCHAR(255),
  arrs INT,
  required INT,
  levels INT,
  transmittype VARCHAR(20)
);

-- The host's app builder (EDC apps, pages, tasks, paths) and dashboards ------------------------------
DROP TABLE IF EXISTS edc_app;
CREATE TABLE edc_app (
  id INT PRIMARY KEY,
  uuid VARCHAR(100),
  name VARCHAR(255),
  displayType VARCHAR(20),
  groupid VARCHAR(100),
  isdeleted INT,
  createdate VARCHAR(20),
  createtime VARCHAR(20)
);

DROP TABLE IF EXISTS edc_app_right;
CREATE TABLE edc_app_right (
  appid INT,
  userid INT,
  rightlevel INT
);

DROP TABLE IF EXISTS edc_page;
CREATE TABLE edc_page (
  id INT PRIMARY KEY,
  appid INT,
  templateid VARCHAR(100)
);

DROP TABLE IF EXISTS edc_pagesheet;
CREATE TABLE edc_pagesheet (
  pageid INT,
  formid INT
);

DROP TABLE IF EXISTS edc_pagedatas;
CREATE TABLE edc_pagedatas (
  pageid INT,
  pagedataid INT,
  formid INT,
  dataid INT
);

DROP TABLE IF EXISTS edc_form_page;
CREATE TABLE edc_form_page (
  appid INT,
  formid INT
);

DROP TABLE IF EXISTS edc_page_fieldassign;
CREATE TABLE edc_page_fieldassign (
  dsid VARCHAR(100)
);

DROP TABLE IF EXISTS edc_task;
CREATE TABLE edc_task (
  id INT PRIMARY KEY,
  uuid VARCHAR(100),
  name VARCHAR(255),
  appid INT,
  isdelete INT,
  createdate VARCHAR(20),
  createtime VARCHAR(20)
);

DROP TABLE IF EXISTS edc_tasknode;
CREATE TABLE edc_tasknode (
  id INT PRIMARY KEY,
  taskid INT,
  name VARCHAR(255),
  hreflink TEXT
);

DROP TABLE IF EXISTS edc_taskoperator;
CREATE TABLE edc_taskoperator (
  taskid INT,
  nodeid INT,
  resourceid INT
);

DROP TABLE IF EXISTS edc_path;
CREATE TABLE edc_path (
  templateid VARCHAR(100),
  name VARCHAR(255)
);

DROP TABLE IF EXISTS edc_pathtemplate;
CREATE TABLE edc_pathtemplate (
  id INT PRIMARY KEY,
  type VARCHAR(50)
);

DROP TABLE IF EXISTS edc_board_dashboard;
CREATE TABLE edc_board_dashboard (
  groupid VARCHAR(100)
);

DROP TABLE IF EXISTS edc_board_widget;
CREATE TABLE edc_board_widget (
  id VARCHAR(100),
  datamodel VARCHAR(100),
  wheresql TEXT
);

DROP TABLE IF EXISTS edc_board_share;
CREATE TABLE edc_board_share (
  sheetid VARCHAR(100),
  userid INT
);

-- Seed ---------------------------------------------------------------------------------------------
-- User 1 holds the right the web layer asks for (com.zalredex.web.BaseAction.RIGHT); user 2 holds
-- none. The key is written once, here.
INSERT INTO hrmresource (id, lastname, loginid) VALUES
  (1, 'Admin', 'admin'),
  (2, 'Guest', 'guest');
INSERT INTO hrm_right (userid, rightkey) VALUES (1, 'EDC:ReportDesign');
