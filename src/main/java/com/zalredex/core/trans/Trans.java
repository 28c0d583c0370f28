/*
 * Converts raw cell values into display form and resolves the style, display and hidden-content
 * handlers for report cells. Each static factory maps a type string or enum to a shared singleton
 * handler, or returns an empty anonymous Trans whose default methods do nothing. getTransByField
 * builds a per-field converter: for local datasets, the form field's html type and type decide
 * whether values are looked up as browser names or select-option names; for remote "eteams" or
 * "form" templates, codes are mapped through thread-local key values. getTransByField1 performs
 * only the local part. Every converter receives its user through setUser before it is returned.
 */
package com.zalredex.core.trans;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.BrowserUtil;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.core.biz.connect.engine.impl.YunConnectThreadLocal;
import com.zalredex.core.biz.dataset.DataSetBiz;
import com.zalredex.core.biz.dataset.DataSetTableBiz;
import com.zalredex.core.consts.AnalysisCellType;
import com.zalredex.core.consts.AnalysisDisplayType;
import com.zalredex.core.consts.AnalysisThumbnail;
import com.zalredex.core.entity.AnalysisField;
import com.zalredex.core.spreadjs.WorkSheetCell;
import com.zalredex.core.trans.style.ColorTrans;
import com.zalredex.core.trans.style.HiddenContextTrans;
import com.zalredex.core.trans.style.HighlightTrans;
import com.zalredex.core.trans.style.ProgressTrans;
import com.zalredex.core.trans.style.ScoreIconTrans;
import com.zalredex.core.trans.style.TreeTrans;
import com.zalredex.core.trans.value.CheckBoxTrans;
import com.zalredex.core.trans.value.DefaultValueTrans;
import com.zalredex.core.trans.value.HrmDepartmentTrans;
import com.zalredex.core.trans.value.HrmResourceTrans;
import com.zalredex.core.trans.value.HrmSubCompanyTrans;
import com.zalredex.core.trans.value.SelectTrans;
import com.zalredex.core.util.BrowserTrans;
import com.zalredex.report.entity.FormField;
import com.zalredex.util.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public interface Trans {
	/**
	 * Both defaults do nothing, so the empty anonymous Trans returned by the factories acts as a
	 * no-op.
	 */
	default void execute(String value, Map<String, Object> params, WorkSheetCell cell) {
	}

	default void setUser(User user) {
	};

	/**
	 * Returns a shared singleton for "progress" or "highlight". Any other value, null included,
	 * gets a new no-op Trans.
	 */
	static Trans getStyleTransInstance(String styleTransType) {
		if ("progress".equals(styleTransType)) {
			return ProgressTrans.instance;
		} else if ("highlight".equals(styleTransType)) {
			return HighlightTrans.instance;
		}
		return new Trans() {
		};
	}

	/**
	 * 字段格式转换
	 * 
	 * @param transType
	 * @return
	 */
	static Trans getTransInstance(String transType) {

		// Unlike the other factories, an unknown or null type falls back to DefaultValueTrans
		// rather than to a no-op.
		if ("select".equals(transType)) {
			return SelectTrans.instance;
		} else if ("hrm".equals(transType)) {
			return HrmResourceTrans.instance;
		} else if ("dept".equals(transType)) {
			return HrmDepartmentTrans.instance;
		} else if ("subcom".equals(transType)) {
			return HrmSubCompanyTrans.instance;
		} else if ("colorSelect".equals(transType)) {
			return ColorTrans.instance;
		} else if ("scoreIcon".equals(transType)) {
			return ScoreIconTrans.instance;
		} else if ("checkbox".equals(transType)) {
			return CheckBoxTrans.instance;
		} else if ("browser".equals(transType)) {
			return BrowserTrans.instance;
		}

		return DefaultValueTrans.instance;
	}

	/***
	 * 根据字段转换
	 * 
	 * @param field
	 * @return
	 */
	static Trans getTransByField(AnalysisField field, User user) {
		// Only plain Field cells can get a converter; every other path ends in the no-op at the
		// bottom.
		if (field.getCellType() == AnalysisCellType.Field) {
			String dataSetId = field.getDataSetId();
			String nameIndex = field.getNameIndex();
			String name = field.getName();
			String template = new DataSetBiz(null).getConnectTemplate(dataSetId);
			// Local datasets need a matching form field; if none is found, the no-op is returned.
			if (DataSetBiz.isLocalDataSet(dataSetId)) {
				FormField formField = DataSetTableBiz.getField(dataSetId, nameIndex, name);
				if (formField != null) {
					int htmlType = Util.getIntValue(formField.getFieldHtmlType());
					int type = formField.getType();

					// The options cache lives in this instance. Reusing one converter across a
					// field's cells therefore runs the select-item query once.
					Trans trans = new Trans() {
						private User user;
						private Map<String, String> options;

						@Override
						public void execute(String value, Map<String, Object> params, WorkSheetCell cell) {

							// 获取选项值转换
							AnalysisField cellField = cell.getField(true).getField();
							// 当是附件类型且不为空时，把htmltype转为3；type转成37
							int htmlTypeTmp = htmlType;
							// These are working copies because the captured htmlType and type are
							// effectively final, and each call must start from the form field's
							// values before the branch below rewrites them.
							int typeTmp = type;
							// A non-empty html type 6 cell gets browser id "37" and a link when it
							// has no browser type or no link. It is marked thumbnail when type is
							// 2 and its thumbnail is Display. It is then converted by the html
							// type 3 path as type 37.
							if(htmlTypeTmp == 6 && Util.isNotEmpty(cell.getValue())){
								if(Util.isEmpty(cellField.getBrowserType()) || cell.getHrefLink() == null){//后台没有提前增加超链接先手动把字段加上附件下载超链接
									JSONArray browserType = new JSONArray();
									JSONObject jsonObject = new JSONObject();
									browserType.add(jsonObject);
									jsonObject.put("id", "37");
									cellField.setBrowserType(browserType);
									BrowserTrans.INSTANCE.setHrefLinkNew(cell);
								}

								if(typeTmp == 2 && AnalysisThumbnail.Display.equals(cellField.getThumbnail())){//需要自动收缩，图片全显示
									cellField.setValueType("thumbnail");//TODO 图片类型，传给前端直接完整显示
								}


								htmlTypeTmp = 3;
								typeTmp = 37 ;
							}
							// Html types other than 3 and 5 leave the cell unchanged. This branch
							// looks up names in the user's language and joins them with commas,
							// passing type 161 as "162". If no names come back, the raw value is
							// kept.
							if (htmlTypeTmp == 3 && typeTmp != 2 && typeTmp != 19) {
								String text = BrowserUtil.getEdcBrowserValueInfo(
										typeTmp == 161 ? "162" : String.valueOf(typeTmp), formField.getFieldDBType(),
										formField.getId(), value, user.getLanguage(), null, null).stream()
										.map(d -> Util.null2String(d.get("name"))).collect(Collectors.joining(","));

								cell.setValue(text.isEmpty() ? value : text);
								return;
							} else if (htmlTypeTmp == 5) {
								// Loads value-to-name pairs for this form field on first use only.
								if (options == null) {
									options = new HashMap<>();
									List<Map> list = DBUtil.queryForList(
											" select selectValue, selectName from workflow_selectitem where fieldid = ? ",
											Map.class, formField.getId());
									list.forEach(map -> {
										String v = Util.null2String(map.get("selectValue"));
										String n = Util.null2String(map.get("selectName"));
										options.put(v, n);
									});
								}
								value = Util.isEmpty(value) ? "" : value;
								// Maps each comma-separated value to its name and keeps unknown
								// values, so "1,2" with options {1=Yes} becomes "Yes,2".
								cell.setValue(Util.splitString2List(value, ",").stream().map(d -> options.getOrDefault(d, d)).collect(Collectors.joining(",")));
								return;
							}
						}

						@Override
						public void setUser(User user) {
							this.user = user;
						}

					};

					trans.setUser(user);
					return trans;
				}
			} else {
				// A remote converter is created only for the "eteams" or "form" templates, and
				// only if the thread-local key values exist at creation time.
				if (("eteams".equals(template) || "form".equals(template))
						&& YunConnectThreadLocal.getKeyValues() != null) {
					Trans trans = new Trans() {
						private User user;
						private Map<String, String> options;

						@Override
						public void execute(String value, Map<String, Object> params, WorkSheetCell cell) {

							// 获取选项值转换
							if (Util.isNotEmpty(value)) {
								// Each code is mapped through the thread-local map stored under
								// the field name, which is re-read for each code. A missing or
								// empty map, or an empty mapped value, keeps the code. An empty
								// value leaves the cell untouched.
								cell.setValue(Util.splitString2List(value, ",").stream().map(d -> {
									Map<String, Object> valueMap = (Map) YunConnectThreadLocal.getKeyValues().get(name);
									if (valueMap == null || valueMap.isEmpty())
										return d;
									return Util.isEmpty(valueMap.get(d)) ? d : Util.null2String(valueMap.get(d));
								}).collect(Collectors.joining(",")));
								return;
							}
						}

						@Override
						public void setUser(User user) {
							this.user = user;
						}

					};

					trans.setUser(user);
					return trans;
				}
			}
		}

		return new Trans() {
			@Override
			public void execute(String value, Map<String, Object> params, WorkSheetCell cell) {

			}

			@Override
			public void setUser(User user) {
			}

		};

	};

	/**
	 * 根据字段转换
	 *
	 * @return
	 */
	static Trans getTransByField1(AnalysisField field, User user) {
		// Same local conversion as getTransByField but without the remote-template branch, so
		// non-local fields always get the no-op.
		if (field.getCellType() == AnalysisCellType.Field) {
			String dataSetId = field.getDataSetId();
			String nameIndex = field.getNameIndex();
			String name = field.getName();
			if (DataSetBiz.isLocalDataSet(dataSetId)) {
				FormField formField = DataSetTableBiz.getField(dataSetId, nameIndex, name);
				if (formField != null) {
					int htmlType = Util.getIntValue(formField.getFieldHtmlType());
					int type = formField.getType();

					Trans trans = new Trans() {
						private User user;
						private Map<String, String> options;

						@Override
						public void execute(String value, Map<String, Object> params, WorkSheetCell cell) {

                            // 获取选项值转换
                            AnalysisField cellField = cell.getField(true).getField();
                            // 当是附件类型且不为空时，把htmltype转为3；type转成37
                            int htmlTypeTmp = htmlType;
                            int typeTmp = type;
                            if(htmlTypeTmp == 6 && Util.isNotEmpty(cell.getValue())){
                                if(Util.isEmpty(cellField.getBrowserType()) || cell.getHrefLink() == null){//后台没有提前增加超链接先手动把字段加上附件下载超链接
                                    JSONArray browserType = new JSONArray();
                                    JSONObject jsonObject = new JSONObject();
                                    browserType.add(jsonObject);
                                    jsonObject.put("id", "37");
                                    cellField.setBrowserType(browserType);
                                    BrowserTrans.INSTANCE.setHrefLinkNew(cell);
                                }

                                if(typeTmp == 2 && AnalysisThumbnail.Display.equals(cellField.getThumbnail())){//需要自动收缩，图片全显示
                                    cellField.setValueType("thumbnail");//TODO 图片类型，传给前端直接完整显示
                                }


                                htmlTypeTmp = 3;
                                typeTmp = 37 ;
                            }
                            if (htmlTypeTmp == 3 && typeTmp != 2 && typeTmp != 19) {
                                String text = BrowserUtil.getEdcBrowserValueInfo(
                                        typeTmp == 161 ? "162" : String.valueOf(typeTmp), formField.getFieldDBType(),
                                        formField.getId(), value, user.getLanguage(), null, null).stream()
                                        .map(d -> Util.null2String(d.get("name"))).collect(Collectors.joining(","));

                                cell.setValue(text.isEmpty() ? value : text);
                                return;
                            } else if (htmlTypeTmp == 5) {
								if (options == null) {
									options = new HashMap<>();
									List<Map> list = DBUtil.queryForList(
											" select selectValue, selectName from workflow_selectitem where fieldid = ? ",
											Map.class, formField.getId());
									list.forEach(map -> {
										String v = Util.null2String(map.get("selectValue"));
										String n = Util.null2String(map.get("selectName"));
										options.put(v, n);
									});
								}
								value = Util.isEmpty(value) ? "" : value;
								cell.setValue(Util.splitString2List(value, ",").stream().map(d -> options.getOrDefault(d, d)).collect(Collectors.joining(",")));
								return;
							}
						}

						@Override
						public void setUser(User user) {
							this.user = user;
						}

					};

					trans.setUser(user);
					return trans;
				}
			} 
		}

		return new Trans() {
			@Override
			public void execute(String value, Map<String, Object> params, WorkSheetCell cell) {

			}

			@Override
			public void setUser(User user) {
			}

		};

	};

	/**
	 * Only the Tree display type has a handler; any other value gets a no-op.
	 */
	static Trans getDisplayInstance(AnalysisDisplayType displayType) {
		if (AnalysisDisplayType.Tree == displayType) {
			return TreeTrans.instance;
		}

		return new Trans() {

		};
	}

	static Trans getHiddenContextInstance(String hiddenConText) {

		// Only the flag "1" selects HiddenContextTrans; any other value, null included, gets a
		// no-op.
		if ("1".equals(hiddenConText)) {
			return HiddenContextTrans.instance;
		}

		return new Trans() {

		};
	}

}
