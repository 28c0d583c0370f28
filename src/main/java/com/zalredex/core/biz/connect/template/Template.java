/*
 * Contract for a connection template that reports its tables, table fields, bill fields, display
 * name, image and host name. getInstance finds the implementation class by reflection from the
 * data set's template name and caches the Class in a map shared by all callers. It creates a new
 * instance on every call. If loading or construction fails, it returns an anonymous template whose
 * methods all return null.
 */
package com.zalredex.core.biz.connect.template;

import com.zalredex.bus.impl.User;
import com.zalredex.core.entity.ReportDataSet;
import com.zalredex.core.entity.ReportDataTable;
import com.zalredex.core.entity.ReportDataTableField;
import com.zalredex.core.entity.WorkflowBillfield;
import com.zalredex.report.entity.EdcDataSourceField;

import java.lang.reflect.Constructor;
import java.util.concurrent.ConcurrentHashMap;
import java.util.List;
import java.util.Map;

public interface Template {

     String init();
     String checkNoright();
     List<ReportDataTable> getTables();
     List<ReportDataTableField> getTableFields(String source);
     List<WorkflowBillfield> getBillField(String tableName);
     List<EdcDataSourceField> listFieldandName(String tableName);

     String getImage();
     String getName(String templateid);

     String getHostName();

     /**
      * Interface fields are implicitly public static final, so this one map is shared JVM-wide,
      * keyed by full class name. Only classes that load are cached, so a missing class is looked
      * up again, with a stack trace printed, on every call.
      */
     Map<String,Class> cache=new ConcurrentHashMap<>();

     static Template getInstance(ReportDataSet dataSet, User user){
          // Derives the class from the template name, e.g. "Foo" loads
          // com.zalredex.core.biz.connect.template.impl.FooTemplate. The class needs a public
          // constructor taking (ReportDataSet, User).
          String className="com.zalredex.core.biz.connect.template.impl."+dataSet.getConnectTemplate()+"Template";
          Class clazz = cache.get(className);
          if(clazz==null){
               try {
                    clazz=Class.forName(className);
                    cache.put(className,clazz);
               }catch (Exception e){
                    e.printStackTrace();
               }
          }
          if(clazz!=null){
               try {
                    // A missing (ReportDataSet, User) constructor or a failed instantiation prints
                    // the stack trace and falls through to the fallback below.
                    Constructor constructor = clazz.getConstructor(ReportDataSet.class, User.class);
                    return (Template) constructor.newInstance( dataSet, user);
               }catch (Exception e){
                    e.printStackTrace();
               }
          }
          // Callers therefore never get null from getInstance, but every method of this fallback
          // returns null.
          return new Template() {
               @Override
               public String init() {
                    return null;
               }

               @Override
               public String checkNoright() {
                    return null;
               }

               @Override
               public List<ReportDataTable> getTables() {
                    return null;
               }

               @Override
               public List<ReportDataTableField> getTableFields(String source) {
                    return null;
               }

               @Override
               public List<WorkflowBillfield> getBillField(String tableName) {
                    return null;
               }

               @Override
               public List<EdcDataSourceField> listFieldandName(String tableName) {
                    return null;
               }

               @Override
               public String getName(String templateid) {
                    return null;
               }

               @Override
               public String getHostName() {
                    return null;
               }

               @Override
               public String getImage() {
                    return null;
               }
          };
     }
}
