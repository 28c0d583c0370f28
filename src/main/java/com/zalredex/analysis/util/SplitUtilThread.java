/*
 * Serializes split pages to JSON, fills their page-number placeholders, and then caches or returns
 * them. The caching methods store page 1 on the calling thread and pass the rest to a shared pool
 * task. The session key holds the comma-joined page keys and is rewritten after each page, so page
 * 1 is readable on return while later pages keep arriving. The New methods render every page on
 * the calling thread and return the strings. Pages come from SplitUtil, or from
 * BaseEngine.analysisSheet driven by the page number on the shared AnalysisParams.
 */
package com.zalredex.analysis.util;

import com.zalredex.analysis.engine.BaseEngine;
import com.zalredex.bus.util.CommonUtil;
import com.zalredex.core.biz.connect.analysis.AnalysisParams;
import com.zalredex.core.spreadjs.WorkSheetCell;
import com.zalredex.core.spreadjs.Workbook;
import com.zalredex.core.util.DynamicParamsBuilder;
import com.zalredex.util.UUID;
import com.zalredex.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

public enum SplitUtilThread {

  instance;

  /**
   * A pool of DEFAULT_THREAD_NUM (10) threads, made once by the enum constructor and shared by all
   * background caching tasks.
   */
  private ExecutorService threadPool;
  private int DEFAULT_THREAD_NUM = 10;

  SplitUtilThread() {
    threadPool = Executors.newFixedThreadPool(DEFAULT_THREAD_NUM);
  }

  /**
   * Needs at least one cell. Page 1 is cached before return, and the remaining cells become pages
   * 2 onward in one pool task, which shifts those cells in place.
   */
  public void placeCellsToWorkbook(final String sessionKey,final List<WorkSheetCell> cells,final AnalysisParams params){
    int size = cells.size();
    Workbook workbook = SplitUtil.placeToWorkbook(cells.get(0),params);
    cacheWorkbooks(sessionKey,Arrays.asList(workbook),params,1,size);

    threadPool.execute(() -> {
      cacheWorkbooks(sessionKey, cells.subList(1,size).stream().map(cell -> {
        return SplitUtil.placeToWorkbook(cell, params);
      }).collect(Collectors.toList()),params,2,size);
    });
  }

  /**
   * Page 0 is analysed and cached as page 1 before return, and the page total is read from params
   * after that analysis. The pool task then reuses the same params for pages 1 to pageTotal-1,
   * resetting count each time and caching each as page i+1.
   */
  public void splitPageToWorkbook(String sessionKey, BaseEngine engine, AnalysisParams params) {
    params.setPageNum(0);
    params.setCount(0);
    Workbook workbook = engine.analysisSheet(params);
    cacheWorkbooks(sessionKey,Arrays.asList(workbook),params,1,params.getPageTotal());

    threadPool.execute(() -> {
      long t1 = System.currentTimeMillis();
      for (int i=1;i<params.getPageTotal();i++){
        long ts = System.currentTimeMillis();
        params.setPageNum(i);
        params.setCount(0);
        Workbook tmp = engine.analysisSheet(params);
        long te = System.currentTimeMillis();
        System.out.println("splitPageToWorkbook 解析一页花费时间为" + (te-ts) + "ms" );
        cacheWorkbooks(sessionKey, Arrays.asList(tmp),params,i+1,params.getPageTotal());
      }
      long t2 = System.currentTimeMillis();
      System.out.println("splitPageToWorkbook,解析花费总时间为" + (t2-t1) + "ms" );
    });
  }

  /**
   * The stored key list is kept as one leading element, and each page is stored under a new key.
   * Example: with "k1" stored, start 2 and two workbooks, the session value becomes "k1,k2" and
   * then "k1,k2,k3".
   */
  public void cacheWorkbooks(String sessionKey,List<Workbook> workbooks,AnalysisParams params,int start,int size){
    List<String> pageKeys = new ArrayList<>();
    String cached = Util.null2String(CommonUtil.getValueFormUtilTableMap(sessionKey));
    if(!cached.isEmpty()) {
      pageKeys.add(cached);
    }
    int len = workbooks.size();
    for ( int i = 0 ; i < len ; i ++){
      Workbook workbook = workbooks.get(i);
      StringBuilder builder = new StringBuilder();
      String pageKey = UUID.randomKey();
      params.makeupWorkbook(workbook,workbook.getSheetByIndex(params.getSheetIndex()));
      workbook.toJSONString(builder);
      int pageNumber = start + i;
      // The placeholder names pair "0" to "3" with inner number, inner count, real number and real
      // count, in setPageInfo's order.
      new DynamicParamsBuilder()
              .init(builder)
              .replace("{pagenumber}",()->String.valueOf(pageNumber))
              .replace("{pagecount}",()->String.valueOf(size))
              .replace("{innerpagenumber}",()->workbook.getPageInfo("0"))
              .replace("{innerpagecount}",()->workbook.getPageInfo("1"))
              .replace("{realpagenumber}",()->workbook.getPageInfo("2"))
              .replace("{realpagecount}",()->workbook.getPageInfo("3"));
      CommonUtil.setValueFormUtilTableMap(pageKey,builder.toString());

      pageKeys.add(pageKey);

      CommonUtil.setValueFormUtilTableMap(sessionKey,pageKeys.stream().collect(Collectors.joining(",")));
    }
  }

  /**
   * Needs a non-empty list. Pages 2 onward are cached by one pool task working on a subList view
   * of workbooks.
   */
  public void placeWorkbooksToWorkbook(final String sessionKey, List<Workbook> workbooks, AnalysisParams params) {
    int size = workbooks.size();
    cacheWorkbooks(sessionKey,workbooks.subList(0,1),params,1,size);
    if(size>1){
      threadPool.execute(() -> {
        cacheWorkbooks(sessionKey,workbooks.subList(1,size),params,2,size);
      });
    }
  }

  /**
   * Synchronous form of placeCellsToWorkbook: each cell becomes page i+1 of size and is returned
   * in order.
   */
  public List<String> placeCellsToWorkbookNew(List<WorkSheetCell> cells, AnalysisParams params) {
    List<String> list = new ArrayList<>();
    int size = cells.size();
    for(int i = 0;i<size;i++){
      Workbook workbook = SplitUtil.placeToWorkbook(cells.get(i),params);
      StringBuilder builder = new StringBuilder();
      params.makeupWorkbook(workbook,workbook.getSheetByIndex(params.getSheetIndex()));
      workbook.toJSONString(builder);
      int pageNumber = (1 + i);
      new DynamicParamsBuilder()
              .init(builder)
              .replace("{pagenumber}",()->String.valueOf(pageNumber))
              .replace("{pagecount}",()->String.valueOf(size))
              .replace("{innerpagenumber}",()->workbook.getPageInfo("0"))
              .replace("{innerpagecount}",()->workbook.getPageInfo("1"))
              .replace("{realpagenumber}",()->workbook.getPageInfo("2"))
              .replace("{realpagecount}",()->workbook.getPageInfo("3"));
      list.add(builder.toString());
      builder = null;
    }
    return list;
  }

  public List<String> placeWorkbooksToWorkbookNew(List<Workbook> workbooks, AnalysisParams params) {
    List<String> list = new ArrayList<>();
    int size = workbooks.size();
    for ( int i = 0 ; i < size ; i ++){
      Workbook workbook = workbooks.get(i);
      StringBuilder builder = new StringBuilder();
      params.makeupWorkbook(workbook,workbook.getSheetByIndex(params.getSheetIndex()));
      workbook.toJSONString(builder);
      int pageNumber = (1 + i);
      new DynamicParamsBuilder()
              .init(builder)
              .replace("{pagenumber}",()->String.valueOf(pageNumber))
              .replace("{pagecount}",()->String.valueOf(size))
              .replace("{innerpagenumber}",()->workbook.getPageInfo("0"))
              .replace("{innerpagecount}",()->workbook.getPageInfo("1"))
              .replace("{realpagenumber}",()->workbook.getPageInfo("2"))
              .replace("{realpagecount}",()->workbook.getPageInfo("3"));
      list.add(builder.toString());
      builder = null;
    }
    return list;
  }

  /**
   * size is read after a first analysis of page 0. The loop then analyses all pages from 0 on the
   * calling thread.
   */
  public List<String> splitPageToWorkbookNew(BaseEngine engine, AnalysisParams params) {
    params.setPageNum(0);
    params.setCount(0);
    List<String> list = new ArrayList<>();
    Workbook workbook = engine.analysisSheet(params);
    List<Workbook> workbooks = Arrays.asList(workbook);
    int size = params.getPageTotal();

    for (int i=0;i<params.getPageTotal();i++){
      params.setPageNum(i);
      params.setCount(0);
      Workbook tmp = engine.analysisSheet(params);
      StringBuilder builder = new StringBuilder();
      params.makeupWorkbook(tmp,tmp.getSheetByIndex(params.getSheetIndex()));
      tmp.toJSONString(builder);
      int pageNumber = (1 + i);
      new DynamicParamsBuilder()
              .init(builder)
              .replace("{pagenumber}",()->String.valueOf(pageNumber))
              .replace("{pagecount}",()->String.valueOf(size))
              .replace("{innerpagenumber}",()->tmp.getPageInfo("0"))
              .replace("{innerpagecount}",()->tmp.getPageInfo("1"))
              .replace("{realpagenumber}",()->tmp.getPageInfo("2"))
              .replace("{realpagecount}",()->tmp.getPageInfo("3"));
      list.add(builder.toString());
      builder = null;
    }
    return list;
  }
}
