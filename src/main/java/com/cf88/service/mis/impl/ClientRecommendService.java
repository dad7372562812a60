/*
 * Manages recommend activities in one table that holds both live activities (isproposal 0) and
 * proposals (isproposal 1) sharing a proposalNo. save writes a draft activity for a new record and
 * replaces the pending proposal. applyProposal marks proposals effective and swaps the live
 * activity row for a copy of the proposal, keeping the activity's former id and moving the
 * proposal's products to it. cancelProposal only marks proposals revoked. Live activities are
 * cached in Redis; cacheAct reads and clearActCache prunes keys matching recommend:acts:*.
 */
package com.cf88.service.mis.impl;

import com.cf88.mapper.mis.ClientRecommendMapper;
import com.cf88.model.annotation.LoggingType;
import com.cf88.model.enums.LogOpsEnum;
import com.cf88.model.mysql.mis.po.ClientRecommend;
import com.cf88.model.mysql.mis.po.Product;
import com.cf88.model.mysql.mis.vo.JsonResult;
import com.cf88.model.mysql.mis.vo.Page;
import com.cf88.model.mysql.mis.vo.Result;
import com.cf88.model.mysql.mis.vo.TradeDetails;
import com.cf88.model.mysql.mis.vo.effectiveCustomer;
import com.cf88.service.base.MysqlDao;
import com.cf88.service.base.RedisCacheService;
import com.cf88.service.mis.postgre.GTS2DataService;
import com.cf88.util.consts.CacheKey;
import com.cf88.util.date.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

@Service
public class ClientRecommendService extends MysqlDao<ClientRecommend> {

    @Autowired
    private ClientRecommendMapper clientRecommendMapper;

    @Autowired
    private ProductService productService;// 推荐返利明细数据层

    @Autowired
    private RedisCacheService redisCacheService;// 缓存Service

    @Autowired
    private GTS2DataService gTS2DataService;

    @Autowired
    private TradeLogsService tradeLogsService;

    /**
     * 保存或者申请提案
     */
    @Transactional
    @LoggingType(opType = LogOpsEnum.Update)
    public JsonResult save(ClientRecommend p, HttpServletRequest request) {
        // 编辑或新增
        try {
            // Any exception below marks the transaction rollback-only, so the activity, proposal
            // and product inserts are undone together and code "0" is returned.
            if (null != p) {
                p.setProposalUser(p.getCreateUser());
                p.setProposalDate(new Date());
                p.setProposalType("0");// 新增
                p.setProposalStatus("0");// 待批准
                p.setUpdateDate(new Date());
                p.setUpdateUser(p.getCreateUser());

                // A new record first gets a draft activity row whose proposalNo is C followed by
                // the time formatted yyyyMMddHHmmss. Two saves in the same second get the same
                // number.
                if (p.getId() == null) {
                    request.setAttribute("is_add", true);
                    p.setCreateDate(new Date());
                    SimpleDateFormat sd = new SimpleDateFormat("yyyyMMddHHmmss");
                    p.setProposalNo("C" + sd.format(new Date()));
                    p.setActiveStatus("DRAFT");
                    p.setIsproposal(0);// 不是提案
                    insert(p);// 新增
                    // insert is relied on to leave the generated id on p, and setProductId copies
                    // it into every product. A null product list throws and rolls back.
                    setProductId(p.getId(), p.getProducts());
                    productService.insertBatch(p.getProducts());// 插入活动的产品
                } else {
                    // An edit keeps the existing activity row and only replaces its pending
                    // proposal.
                    p.setProposalType("1");// 编辑
                }

                JSONObject where = new JSONObject();
                where.put("proposalNo", p.getProposalNo());
                where.put("isproposal", 1);
                where.put("proposalStatus", 0);
                // Removes earlier proposals for this proposalNo that are still pending, leaving
                // the one inserted next as the only pending proposal.
                deleteByParm(where);// 删除老的提案

                p.setIsproposal(1);// 提案
                // The same object is inserted again as the proposal row. Its products are
                // re-pointed to the id p holds after this insert and saved a second time.
                insert(p);// 生成新的提案
                setProductId(p.getId(), p.getProducts());
                productService.insertBatch(p.getProducts());// 保存产品
                return new JsonResult("1", "操作成功");
            } else {
                return new JsonResult("1", "操作失败");
            }
        } catch (Exception e) {
            log.error("新增交易返利失败", e);
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
        }
        return new JsonResult("0", "操作失败");
    }

    private void addToRedis(ClientRecommend clientRecommend) {
        RedisTemplate<String, Object> redisTemplate = redisCacheService.getRedisTemplate();
        String key = CacheKey.getRecommendActiveKey(clientRecommend.getProposalNo());

        // 如果活动被禁用，草稿，结束。那么活动要从缓存中删除。
        if ("DRAFT,DISABLE,END".contains(clientRecommend.getActiveStatus())) {
            redisTemplate.delete(key);
            return;
        }

        redisTemplate.opsForValue().set(key, clientRecommend);
        // getBoreMinue receives the end time and expDay*24*60+8; with expDay 3 the second argument
        // is 4328.
        redisCacheService.expireAt(key, DateUtil
                .getBoreMinue(clientRecommend.getEndDate().getTime(), clientRecommend.getExpDay() * 24 * 60 + 8)
                .getTime());
    }

    private void setProductId(Integer id, List<Product> list) {
        for (Product p : list) {
            p.setRecommendactive_id(id);
        }
    }

    // 转义拼接进SQL条件的文本值
    private static String escapeSql(String value) {
        // For example, O'Neil becomes O''Neil and a\b becomes a\\b. A null value throws.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Range and LIKE filters are concatenated into one complexCondition string, while exact-match
     * filters become separate JSON keys. A value of -1 in a status or type field means no filter
     * on it.
     */
    public JSONObject getPageWhere(ClientRecommend p) {
        JSONObject json = new JSONObject();
        StringBuffer sb = new StringBuffer();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        if (null != p.getBeginDateByView()) {
            sb.append("and beginDate >= '" + format.format(p.getBeginDateByView()) + "'");
        }
        if (StringUtils.isNotEmpty(p.getActiveId())) {
            sb.append("and activeId like '%" + escapeSql(p.getActiveId()) + "%'");
        }
        if (null != p.getEndDateByView()) {
            sb.append("and endDate <= '" + format.format(p.getEndDateByView()) + "'");
        }
        if (StringUtils.isNotEmpty(p.getActiveName())) {
            sb.append("and activeName like '%" + escapeSql(p.getActiveName()) + "%'");
        }
        if (null != p.getActiveType()) {
            json.put("activeType", p.getActiveType());
        }

        if (null != p.getIsproposal()) {
            json.put("isproposal", p.getIsproposal());
        }
        if (null != p.getActiveStatus() && !p.getActiveStatus().equals("-1")) {
            json.put("activeStatus", p.getActiveStatus());
        }
        if (!StringUtils.isEmpty(p.getProposalStatus()) && !"-1".equals(p.getProposalStatus())) {
            json.put("proposalStatus", p.getProposalStatus());
        }
        if (!StringUtils.isEmpty(p.getProposalType()) && !"-1".equals(p.getProposalType())) {
            json.put("proposalType", p.getProposalType());
        }

        if (StringUtils.isNotEmpty(sb.toString())) {
            // Only the first "and" is cut. For a single activeId filter, "and activeId like '%x%'"
            // becomes " activeId like '%x%'", and any later clauses keep theirs.
            String sql = sb.substring(sb.indexOf("and") + 3);
            json.put("complexCondition", sql);
        }
        json.put("orderBy", "proposalDate desc");

        return json;
    }

    public Page<ClientRecommend> queryPage(ClientRecommend p) {
        JSONObject json = getPageWhere(p);
        return this.getByPage(json);
    }

    public List<Map<?, ?>> getListNoPage(ClientRecommend p) {
        JSONObject json = getPageWhere(p);
        return getByParm(json);
    }

    public Page<TradeDetails> getTradeDetails(TradeDetails d) {
        // TradeDetails doubles as the page object. Filtered and total counts are both set from the
        // same mapper count on the same filter object.
        Page<TradeDetails> page = new TradeDetails();
        int totalCount = clientRecommendMapper.selectCount(d);
        List<TradeDetails> list = clientRecommendMapper.getTradeDetails(d);

        page.setData(list);
        page.setLength(d.getLength());
        page.setRecordsFiltered(totalCount);
        page.setRecordsTotal(totalCount);

        return page;
    }

    public List<TradeDetails> getTradeDetailsNoPage(TradeDetails d) {
        return clientRecommendMapper.getTradeDetailsNoPage(d);
    }

    public Map<String, String> getTotalAmount(TradeDetails d) {
        return clientRecommendMapper.getTotalAmount(d);
    }

    public List<ClientRecommend> cacheAct() {
        List<ClientRecommend> result = new ArrayList<>();
        RedisTemplate<String, Object> redisTemplate = redisCacheService.getRedisTemplate();
        // keys scans for every key matching the pattern.
        Set<String> set = redisTemplate.keys("recommend:acts:*");

        if (set != null && set.size() > 0) {
            for (String key : set) {
                ClientRecommend clientRecommend = (ClientRecommend) redisTemplate.opsForValue().get(key);

                // expDay is passed in milliseconds; for example, 2 days gives 172800000. A
                // matching value is read from Redis a second time before being added.
                if (gTS2DataService.condition(clientRecommend, clientRecommend.getExpDay() * 24L * 60 * 60 * 1000)) {
                    result.add((ClientRecommend) redisTemplate.opsForValue().get(key));
                }
            }
            log.info("act->{}", set.toString());
        } else {
            log.info("没有相应的活动");
        }

        return result;
    }

    /**
     * 执行提案
     */
    @Transactional
    @LoggingType(opType = LogOpsEnum.enterProposal)
    public JsonResult applyProposal(String id, ClientRecommend p) {
        try {
            // All listed ids are applied in one transaction. A non-numeric id or a failed activity
            // swap rolls back every one of them and returns code "0".
            String[] ids = id.split(",");
            for (int i = 0; i < ids.length; i++) {
                // 执行提案
                JSONObject update = new JSONObject();
                update.put("updateDate", DateUtil.date2String(new Date(), "yyyy-MM-dd HH:mm:ss"));
                update.put("approvalUser", p.getApprovalUser());
                update.put("approvalDate", DateUtil.date2String(new Date(), "yyyy-MM-dd HH:mm:ss"));
                update.put("proposalStatus", 1);// 已生效
                // Loaded before the update so the requested newStatus can be compared with the
                // current activeStatus.
                Map<String, String> row = this.getById(Integer.parseInt(ids[i]));
                ClientRecommend pInfo = new ClientRecommend();
                this.mapToEntity(row, pInfo);
                // 活动的最终状态
                String newStatus = pInfo.getNewStatus();
                // A newStatus that is set, not -1 and different from the current status becomes
                // the activity status and is then reset to -1. Otherwise the activity is set to
                // PENDING.
                if (StringUtils.isNotEmpty(newStatus) && !newStatus.equals("-1")
                        && !newStatus.equals(pInfo.getActiveStatus())) {
                    update.put("activeStatus", newStatus);
                    update.put("newStatus", "-1");
                } else {
                    update.put("activeStatus", "PENDING");// 设置为开始状态
                }
                JSONObject where = new JSONObject();
                where.put("id", ids[i]);

                this.updateByPram(update, where);// 更新提案再执行提案

                // Reloaded after the update so pInfo carries the new statuses and approval fields
                // into the activity copy.
                row = this.getById(Integer.parseInt(ids[i]));// 再次获取该提案,更新活动

                this.mapToEntity(row, pInfo);
                updateActiveDataProposal(update, pInfo);
            }
            return new JsonResult("1", "操作成功");
        } catch (Exception e) {
            log.error("执行提案失败", e);
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
        }
        return new JsonResult("0", "操作失败");
    }

    /**
     * Deletes the live activity for pInfo's proposalNo and inserts the proposal as the new
     * activity row. It then rewrites that row's id to the old activity's id, so the activity keeps
     * its former id.
     */
    private void updateActiveDataProposal(JSONObject update, ClientRecommend pInfo) {
        // The proposal row's id, used below to load the proposal's products.
        Integer id = pInfo.getId();

        if ("DISABLE".equals(pInfo.getActiveStatus())) {// 禁用活动
            pInfo.setDisableDate(new Date());// 禁用日期
        }
        pInfo.setNewStatus("-1");// 设置活动的最终状态为初始化状态
        JSONObject where = new JSONObject();
        where.put("proposalNo", pInfo.getProposalNo());
        where.put("isproposal", 0);
        // The live activity row must exist, because its id is read from old below.
        Map<String, String> old = getOnlyOne(where);// 获取旧的活动

        // 删除对应的活动
        deleteByParm(where);
        pInfo.setIsproposal(0);// 更新活动
        // insert is relied on to set the generated id on pInfo, and the next update uses that id
        // to find this row.
        this.insert(pInfo);

        Integer oldId = Integer.valueOf(String.valueOf(old.get("id")));
        update = new JSONObject();
        update.put("id", oldId);
        where = new JSONObject();
        where.put("id", pInfo.getId());
        // Moves the new row to the old id, which is free because the old row was deleted just
        // above.
        this.updateByPram(update, where);// 修改提案的ID

        // 更新活动的ID
        pInfo.setId(oldId);

        //////////// 操作产品///////////
        where = new JSONObject();
        where.put("recommendactive_id", oldId);
        // Old products are removed before the proposal's products are copied under the same
        // activity id, so no duplicates remain.
        productService.deleteByParm(where);// 删除老活动的产品

        where = new JSONObject();
        where.put("recommendactive_id", id);
        // Read by the proposal's id and reinserted as new rows pointing at the activity id; the
        // proposal keeps its own product rows.
        List<Map<?, ?>> productList = (List) productService.getByAid(Long.valueOf(id));
        List<Product> newProducts = new ArrayList<>();

        for (Map<?, ?> productRow : productList) {
            Product product = new Product();
            productService.mapToEntity(productRow, product);
            product.setRecommendactive_id(pInfo.getId());
            newProducts.add(product);
        }
        productService.insertBatch(newProducts);
        pInfo.setProducts(newProducts);

        if (pInfo != null) {
            // The cache entry is written or deleted according to the final activity state,
            // products included.
            this.addToRedis(pInfo);
        }
    }

    /**
     * 撤销提案
     */
    @LoggingType(opType=LogOpsEnum.cancelProposal)
    public JsonResult cancelProposal(String ids, String updateUser) {
        // Marks each listed proposal revoked (status 2) with the approval user and time. The
        // activity rows and the cache are left as they are.
        String[] idArray = ids.split(",");

        JSONObject update = new JSONObject();
        update.put("updateDate", DateUtil.date2String(new Date(), "yyyy-MM-dd HH:mm:ss"));
        update.put("approvalUser", updateUser);
        update.put("approvalDate", DateUtil.date2String(new Date(), "yyyy-MM-dd HH:mm:ss"));
        update.put("proposalStatus", 2);// 已撤销

        for (int i = 0; i < idArray.length; i++) {
            JSONObject where = new JSONObject();
            where.put("id", idArray[i]);
            this.updateByPram(update, where);
        }
        return new JsonResult("1", "操作成功");
    }

    /**
     * Filtered and total counts are both set from one count query on the same filter.
     */
    public Page<effectiveCustomer> geteffectiveCustomerByPage(effectiveCustomer customer) {

        Page<effectiveCustomer> result = new Page<effectiveCustomer>();

        List<effectiveCustomer> list = clientRecommendMapper.geteffectiveCustomerByPage(customer);
        int count = clientRecommendMapper.selecteffectiveCustomerCount(customer);
        result.setData(list);
        result.setRecordsFiltered(count);
        result.setRecordsTotal(count);
        result.setLength(customer.getLength());

        return result;
    }

    public List<effectiveCustomer> geteffectiveCustomerNoPage(effectiveCustomer customer) {
        // Uses the same mapper query as the paged version, without the count.
        return clientRecommendMapper.geteffectiveCustomerByPage(customer);
    }

    /**
     * Deletes cached activities that lack an id, a begin date or an end date, are DISABLE or END,
     * or whose end date plus expDay days has passed. All others stay.
     */
    public void clearActCache() {
        RedisTemplate<String, Object> redisTemplate = redisCacheService.getRedisTemplate();
        Set<String> set = redisTemplate.keys("recommend:acts:*");

        if (set != null && set.size() > 0) {
            for (String key : set) {
                ClientRecommend clientRecommend = (ClientRecommend) redisTemplate.opsForValue().get(key);

                if (clientRecommend.getId() == null || "DISABLE,END".contains(clientRecommend.getActiveStatus())
                        || clientRecommend.getBeginDate() == null || clientRecommend.getEndDate() == null) {
                    redisTemplate.delete(key);

                    continue;
                }

                // 有效期天数换算为毫秒
                if (clientRecommend.getEndDate().getTime() + clientRecommend.getExpDay() * 24L * 60 * 60 * 1000 < System.currentTimeMillis()) {
                    // Reached when the end time plus expDay days in milliseconds lies before now.
                    // The 24L keeps that product in long; in int, 25 days would already be
                    // 2,160,000,000 ms, beyond Integer.MAX_VALUE.
                    redisTemplate.delete(key);

                    continue;
                }
            }
        }
    }

    public Object getTradeLogDetails(String ids, Integer page) {
        try {
            if (StringUtils.isEmpty(ids)) {
                return Result.error("ids is not null");
            }
            String[] idArray = ids.split(",");

            // With more than 15 ids, only the page-th block of 15 is queried; page 2 of 40 ids
            // covers positions 15 to 29. Fifteen or fewer ids are queried together whatever the
            // page.
            if (idArray.length > 15) {
                // A null page throws here, and the catch logs it and returns the query-failed
                // error.
                int start = (page - 1) * 15;
                StringBuffer newStr = new StringBuffer();

                for (int i = start; i < (start + 15) && i < idArray.length; i++) {
                    newStr.append("," + idArray[i]);
                }
                // A page past the end leaves newStr empty, so the full id list is queried.
                if (newStr.length() > 0) {
                    ids = newStr.substring(1);
                }
            }

            Object data = this.tradeLogsService.getTradeLogsById(ids);

            return new Result(200, "", data);
        } catch (Exception e) {
            log.error("查询详细失败", e);
        }

        return Result.error("查询失败");
    }
}
