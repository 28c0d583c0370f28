/*
 * Base for the steps of a loader run. getInstance picks a worker subclass from the config's type,
 * gives it the config, the start of its progress block and the block size, and records the type in
 * the progress status. The runner then calls get, which takes the incoming rows and returns the
 * rows for the next nodes.
 */
package com.zalredex.core.biz.loader;

import com.zalredex.core.biz.loader.worker.AfterModeSaveWorker;
import com.zalredex.core.biz.loader.worker.CalcAddSeqWorker;
import com.zalredex.core.biz.loader.worker.CalcCountWorker;
import com.zalredex.core.biz.loader.worker.CalcFilterWorker;
import com.zalredex.core.biz.loader.worker.CalcTransWorker;
import com.zalredex.core.biz.loader.worker.MergeWorker;
import com.zalredex.core.biz.loader.worker.RowColConvertWorker;
import com.zalredex.core.biz.loader.worker.SnapshotWorker;
import com.zalredex.core.biz.loader.worker.SourceConnectWorker;
import com.zalredex.core.biz.loader.worker.SourceDataSetWorker;
import com.zalredex.core.biz.loader.worker.SplitWorker;
import com.zalredex.core.biz.loader.worker.SqlActionWorker;
import com.zalredex.core.biz.loader.worker.TargetConnectWorker;
import com.zalredex.core.entity.DataLoaderConfig;
import com.zalredex.util.ProgressStatus;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DataLoaderWorker {
    private DataLoaderConfig config;


    /**
     * Messages passed to log are written at error level.
     */
    protected Logger Log= LoggerFactory.getLogger(this.getClass());
    public void log(String str) {
        Log.error(str);
    }

    /**
     * config.getType() must be non-null, since a switch on a null enum throws
     * NullPointerException. Only the modeSave worker receives the parent config.
     */
    public static DataLoaderWorker getInstance(DataLoaderConfig config,DataLoaderConfig parentConfig, int process,int size) {
        DataLoaderWorker worker=null;
        switch (config.getType()){
            case sourceconnect:
                worker=new SourceConnectWorker();
                break;
            case sourcedataset:
                worker=new SourceDataSetWorker();
                break;
            case trans:
                worker=new CalcTransWorker();
                break;
            case count:
                worker=new CalcCountWorker();
                break;
            case addSeq:
                worker=new CalcAddSeqWorker();
                break;
            case filter:
                worker=new CalcFilterWorker();
                break;
            case targetconnect:
                worker=new TargetConnectWorker();
                break;
            case modeSave:
                worker=new AfterModeSaveWorker(parentConfig);
                break;
            case sqlAction:
                worker=new SqlActionWorker();
                break;
            case split:
                worker=new SplitWorker();
                break;
            case merge:
                worker=new MergeWorker();
                break;
            case rowColConvert:
                worker=new RowColConvertWorker();
                break;
            case snapshot:
                worker=new SnapshotWorker();
                break;
        }
        // A type with no case gets a worker whose get returns the rows unchanged, so the node
        // passes its input straight through.
        if (worker == null) {
            worker=new DataLoaderWorker() {
                @Override
                public List<Map> get(List<Map> dataList) {
                    return dataList;
                }
            };
        }
        worker.setConfig(config);
        worker.setProcess(process);
        worker.setSize(size);
        ProgressStatus.put(config.getDataLoaderId(),"dataLoader","datatype",config.getType());
        return worker;
    }

    /**
     * Receives the previous node's rows and returns the rows handed to child nodes; when a node
     * has several children, the runner gives each child its own copy.
     */
    public abstract List<Map> get(List<Map> dataList);


    public DataLoaderConfig getConfig() {
        return config;
    }

    public void setConfig(DataLoaderConfig config) {
        this.config = config;
    }

    /**
     * Overwrites the datatype progress entry with the given text in place of the config's type.
     */
    private void setProgressStatusDatatype(String type) {
        ProgressStatus.put(getConfig().getDataLoaderId(),"dataLoader","datatype",type);
    }

    /**
     * Start of this worker's progress block and its length, both set by getInstance; a runner with
     * index 2 and size 100 passes 200 and 100.
     */
    private int process;
    private int size;

    public int getProcess() {
        return process;
    }

    public void setProcess(int process) {
        this.process = process;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
