/*
 * Manages admin roles and their links to menus. queryPage and list read roles through RoleMapper,
 * with the paging window taken from GlobalParamUtil. edit creates or updates a role and refuses a
 * name already used by another role. It then calls updateMenuRole, which clears the role's
 * existing menu links and inserts one link for each comma-separated menu id. getRoleById and
 * getRelByRid read a role and its link rows.
 */
package com.cf88.service.mis.impl;

import com.cf88.mapper.mis.RoleMapper;
import com.cf88.model.annotation.LoggingType;
import com.cf88.model.enums.LogOpsEnum;
import com.cf88.model.mysql.mis.po.Role;
import com.cf88.model.mysql.mis.vo.KeyValueDTO;
import com.cf88.model.mysql.mis.vo.Page;
import com.cf88.model.mysql.mis.vo.Result;
import com.cf88.service.base.MysqlDao;
import com.cf88.util.GlobalParamUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RoleService extends MysqlDao<Role> {

    @Autowired
    private RoleMapper roleMapper;

    public Page queryPage(Role role) {
        Page<Role> result = new Page<>();
        // Length is passed before start in this mapper call.
        List<Role> list = roleMapper.page(role, GlobalParamUtil.getLength(), GlobalParamUtil.getStart());
        int count = roleMapper.totalCount(role);
        result.setData(list);
        result.setStart(GlobalParamUtil.getStart());
        result.setLength(GlobalParamUtil.getLength());
        result.setRecordsTotal(count);
        result.setRecordsFiltered(count);
        return result;
    }

    public List<Role> list(Role role) {
        // Zero is passed for both length and start to get the unpaged list; the mapper query
        // decides what those values mean.
        return roleMapper.page(role, 0, 0);
    }

    @LoggingType(opType = LogOpsEnum.Mod)
    public Result edit(Role role, String username, HttpServletRequest request) {
        try {
            //修改验证

            JSONObject js = new JSONObject();
            js.put("name", role.getName());
            // Roles with the same name are looked up first. Only the first row found is compared,
            // so on update the name is accepted only when that row is the role itself.
            List<Map<?, ?>> list = getByParm(js);
            if (role.getId() != null && role.getId() > 0) {
                if (list != null && list.size() > 0) {
                    Map<?, ?> map = list.get(0);
                    Long foundId = (Long) map.get("id");
                    // The row's id is compared as a long; a missing id or one that belongs to
                    // another role blocks the rename.
                    if (foundId == null || !foundId.equals((long) role.getId())) {
                        return Result.error("当前角色名已存在、请重新输入");
                    }
                }
                //修改角色
                JSONObject update = new JSONObject();
                update.put("name", role.getName());
                update.put("text", role.getText());
                update.put("roleType", role.getRoleType());
                update.put("updatedDate", System.currentTimeMillis());
                update.put("updatedUser", username);
                JSONObject where = new JSONObject();
                where.put("id", role.getId());
                updateByPram(update, where);
            } else {
                // The is_add flag goes on the request before the name check, so it is present even
                // when the add is refused.
                request.setAttribute("is_add", true);
                if (list != null && list.size() > 0) {
                    return Result.error("当前角色名已存在、请重新输入");
                }

                //插入
                role.setCreatedDate(System.currentTimeMillis());
                role.setUpdatedDate(System.currentTimeMillis());
                role.setCreatedUser(username);
                role.setUpdatedUser(username);
                // The menu links below use role.getId(), so the insert must leave the new id on
                // the role object; if the id stays null, unboxing it to int throws and the catch
                // returns the failure message.
                insert(role);
            }
            // Runs for both add and update; with no menuId it still removes all of the role's
            // existing links.
            updateMenuRole(role.getMenuId(),role.getId());
            return Result.info("更新成功");
        } catch (Exception e) {
            log.error("更新角色失败", e);
            return Result.error("更新失败");
        }
    }

    /**
     * Existing links are deleted only when the count is positive, and then replaced. An empty
     * menuId leaves the role with no links. Each comma-split piece becomes one link exactly as
     * written, so "3,5" gives the rows (roleId, "3") and (roleId, "5"), and duplicate ids are not
     * removed.
     */
    private void updateMenuRole(String menuId, int roleId) {
        int count=roleMapper.selectRoleMenuCount(roleId);
        if(count>0){
            roleMapper.deleteRoleMenuRel(roleId);
        }
        if(StringUtils.isEmpty(menuId)){
            return;
        }
        String []menuIds=menuId.split(",");
        List<KeyValueDTO> list=new ArrayList<>();
        for (String value:menuIds){
            list.add(new KeyValueDTO(roleId,value))                  ;
        }
        roleMapper.insertRoleMenuRel(list);
    }

    public Object getRoleById(Integer roleId) {
        Map<String,Object> result=new HashMap<>();
        // A null roleId throws here when intValue() is called.
        Map<?,?> role=getById(roleId.intValue());
        List<Integer>  list=new ArrayList<>();
        list.add(roleId);
        // The menu link rows are fetched with a one-element id list, the same mapper call that
        // getRelByRid makes.
        Object rel=roleMapper.selectRoleRel(list);
        result.put("role",role);
        result.put("rel",rel);
        return result;
    }

    public List<Integer> getRelByRid(List list) {
        return roleMapper.selectRoleRel(list);
    }
}
