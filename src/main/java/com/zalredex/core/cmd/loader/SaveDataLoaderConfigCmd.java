package com.zalredex.core.cmd.loader;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.core.biz.loader.DataLoaderBiz;
import com.zalredex.core.entity.DataLoaderConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SaveDataLoaderConfigCmd extends Params<Void> {
	
	public SaveDataLoaderConfigCmd(Map<String,Object> request2Map, User user) {
		super(request2Map, user);
	}
	
	@Override
	public BizLogContext getLogContext() {
		return null;
	}

	@Override
	public Void execute(CommandContext commandContext) {
		// The same shape getDataLoaderConfig answers: the graph XML and a JSON array of node
		// configs. The saved nodes replace all of the loader's nodes.
		List<DataLoaderConfig> configs = getList(DataLoaderConfig.class, "configs");
		if(configs == null) {
			configs = new ArrayList<>();
		}
		new DataLoaderBiz(user).saveConfig(getString("uuid"), getString("graphXml"), configs);
		return null;
	}
}
