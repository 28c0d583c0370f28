/*
 * Stamps system columns on the rows of a mode's table whose key column matches the loaded rows,
 * then runs the mode's after-save step on those rows' ids. run() takes one timestamp and turns
 * each row's valueKey value into a key. It then updates the table in batches of 50 keys and
 * collects the matching ids in ids for doModeAction. The SQL prefixes built in the constructor end
 * with "in " so that each batch can append its own placeholder list.
 */
package com.zalredex.core.biz.loader.action;

import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.ComInfoUtil;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.bus.util.ModeUtil;
import com.zalredex.core.biz.loader.DataLoaderAction;
import com.zalredex.util.DateUtil;
import com.zalredex.util.ProgressStatus;
import com.zalredex.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class ModeSaveAction extends DataLoaderAction{
    private String valueKey;
    private String dbKey;
    private String formId;
    private String updateSql;
    private String updateInsertSql;
    private String tableName;
    private String modeId;
    private String currentDate;
    private String currentTime;
    private String currentDateTime;
    private List<String> dbKeys;
    private List<String> ids;
    private User user;

    public ModeSaveAction(String modeId,String valueKey, String dbKey,User user){
        this.user=user;
        this.modeId=modeId;
        this.valueKey=valueKey;
        this.dbKey=dbKey;
        this.formId= ComInfoUtil.getModeFormId(modeId);
        this.tableName=ComInfoUtil.getWorkflowTableName(formId);
        // Rows with no create date get the creator, the creation date and the creation time; the
        // creator is the user's id, or 1 when no user is given.
        this.updateInsertSql=" update "+tableName+" set formModeId = ?, modeDataCreater = "+(this.user!=null?user.getUID():1L)+", modeDataCreaterType = 0,modeDataCreateDate = ?, modeDataCreateTime = ? where modeDataCreateDate is null and "+this.dbKey+" in ";
        // Rows that already hold a create date get the modifier and the modify datetime instead.
        this.updateSql = " update "+tableName+" set formModeId = ?, modedatamodifier = "+(this.user!=null?user.getUID():1L)+", modedatamodifydatetime = ? where modeDataCreateDate is not null and "+this.dbKey+" in ";
        this.ids=new ArrayList<>();
    }
    @Override
    public void run() {
         // With an empty modeId nothing runs, not even the progress report.
         if(Util.isNotEmpty(modeId)){
             // Read once per run, so every batch gets the same date and time.
             this.currentDate = DateUtil.getCurrentDate();
             this.currentTime=DateUtil.getCurrentTime();
             this.currentDateTime=DateUtil.getCurDateTime();
             // Keys keep the order of the rows and pass through null2String before binding.
             this.dbKeys=getDataList().stream().map(d->Util.null2String(d.get(valueKey))).collect(Collectors.toList());
             updateSystemField();
             doModeAction();
             ProgressStatus.progress(getUuid(), "dataLoader", getProgress()+getSize());
         }
    }

    @Override
    public void writeLog() {

    }
    private void doModeAction(){
        int modeId=Util.getIntValue(this.modeId);
        int formId=Util.getIntValue(this.formId);
        int progress=getProgress();
        ModeUtil.modeAfterSaveAction(modeId,formId,ids);
        ProgressStatus.progress(getUuid(), "dataLoader", progress+getSize());
    }

    private void updateSystemField(){
        int size=dbKeys.size();
        // With 120 keys the batches are [0,50), [50,100) and [100,120).
        for(int i=0;i<dbKeys.size();i+=50){
            updateSystemField(dbKeys.subList(i,Math.min(i+50,size)));
        }
    }

    private void updateSystemField(List<String> subList){
        // There is one ? per key, so a batch of 3 gives ?,?,?. The params then bind modeId, the
        // timestamp values and the keys, in the order the SQL expects them.
        String sqlWhere=subList.stream().map(d-> "?").collect(Collectors.joining(","));
        String sql=updateSql+"(" +sqlWhere+")";
        List<String> params=new ArrayList<>();
        params.add(modeId);
        params.add(currentDateTime);
        params.addAll(subList);
        DBUtil.update(sql,params.toArray());

        // Runs after the modify update, because in the other order the rows just given a create
        // date would then also match the modify update.
        sql=updateInsertSql+"(" +sqlWhere+")";
        params=new ArrayList<>();
        params.add(modeId);
        params.add(currentDate);
        params.add(currentTime);
        params.addAll(subList);
        DBUtil.update(sql,params.toArray());

        // Ids are read after both updates, for every row whose key is in the batch, whichever
        // update changed it.
        ids.addAll(DBUtil.queryForList("select id from "+tableName+" where "+dbKey+" in ("+sqlWhere+")",String.class,subList.toArray()));
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
