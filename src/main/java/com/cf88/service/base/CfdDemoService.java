package com.cf88.service.base;

import com.cf88.model.mysql.mis.po.Tracker;
import com.gwghk.gts2.client.interfaces.DemoManager;
import com.gwghk.gts2.client.models.ResultMap;
import com.gwghk.gts2.client.models.autogen.CustomerProposalParam;

/**
 * Demo-account creation through the gts2 client's DemoManager, linked to a Tracker.
 */
public interface CfdDemoService {
    /**
     * cfd sdk 类init
     *
     * @return
     * @desc
     */
    DemoManager getDemoManager();

    /**
     * 创建 演示盘
     *
     * @param demoInfo
     * @return
     * @desc
     */
    ResultMap<String> createAccount(CustomerProposalParam demoInfo, Tracker tracker);
}
