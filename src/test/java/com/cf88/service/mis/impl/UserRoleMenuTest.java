package com.cf88.service.mis.impl;

import static org.junit.Assert.*;

import com.cf88.mapper.mis.RoleMapper;
import com.cf88.model.StaticConfigData;
import com.cf88.model.enums.LogOpsEnum;
import com.cf88.model.mysql.mis.po.Menu;
import com.cf88.model.mysql.mis.po.OperatorLog;
import com.cf88.model.mysql.mis.po.PasswordModify;
import com.cf88.model.mysql.mis.po.Role;
import com.cf88.model.mysql.mis.po.User;
import com.cf88.model.mysql.mis.vo.Page;
import com.cf88.service.base.RedisCacheService;
import com.cf88.util.SecretUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;

import net.sf.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/** Admin users, roles, menus and the operation log, through the context. */
public class UserRoleMenuTest extends AdminContextTest {
    @Autowired
    UserService userService;
    @Autowired
    RoleService roleService;
    @Autowired
    MenuService menuService;
    @Autowired
    SettingConfigService settingConfigService;
    @Autowired
    RoleMapper roleMapper;
    @Autowired
    RedisCacheService redis;

    Menu menuA, menuB;

    @Before
    public void menus() {
        // as InitService does at start-up
        StaticConfigData.setSettingConfig(settingConfigService.loadConfig());
        menuA = menu("w8菜单A", "/w8/role/list");
        menuB = menu("w8菜单B", "/w8/user/list");
        menuService.initMenuToCache();
    }

    private Menu menu(String name, String url) {
        Menu m = new Menu();
        m.setName(name);
        m.setUrl(url);
        m.setParentid(9999);
        m.setMenuType(1);
        menuService.insert(m);
        return m;
    }

    @After
    public void clean() {
        JSONObject where = new JSONObject();
        where.put("complexCondition", "name like 'w8%'");
        for (Map<?, ?> r : roleService.getByParm(where)) {
            roleMapper.deleteRoleMenuRel(((Number) r.get("id")).intValue());
        }
        roleService.deleteByParm(where);
        menuService.deleteByParm(where);
        where.put("complexCondition", "username like 'w8%'");
        userService.deleteByParm(where);
        menuService.initMenuToCache();
    }

    private User user(String name, String password, String rid) {
        User u = new User();
        u.setUsername(name);
        u.setPassword(password);
        u.setRid(rid);
        return u;
    }

    private Role role(String name, int roleType, String menuId) {
        Role r = new Role();
        r.setName(name);
        r.setRoleType(roleType);
        r.setMenuId(menuId);
        return r;
    }

    private MockHttpServletRequest loginRequest(String username, String password) {
        MockHttpServletRequest req = request(null);
        req.getSession().removeAttribute("username");
        req.setParameter("username", username);
        req.setParameter("password", password);
        return req;
    }

    /** The walk: an admin created, logged in, a role with two menus, its log row, the role page. */
    @Test
    public void adminLogsInAndCreatesRole() throws Exception {
        assertEquals("更新成功", userService.edit(user("w8admin", "w8pass", null), "w8root", request("w8root")).getMsg());
        assertEquals(LogOpsEnum.Add.getLogOpType().getCode(), logRows("w8root", 1).get(0).get("logOpType"));

        MockHttpServletRequest req = loginRequest("w8admin", "w8pass");
        MockHttpServletResponse resp = new MockHttpServletResponse();
        User admin = userService.login(resp, req);
        Cookie cookie = resp.getCookie("cf88_id");
        assertTrue(cookie.getValue().startsWith("user:" + admin.getId() + ":"));
        assertEquals("w8admin", ((User) redis.getCache(cookie.getValue())).getUsername());
        assertEquals("用户：w8admin，页面：后台管理，操作：登录", logRows("w8admin", 1).get(0).get("op"));

        req.removeHeader("Referer");
        req.addHeader("Referer", "http://127.0.0.1/w8/role/list?x=1");
        Role role = role("w8运营", 0, menuA.getId() + "," + menuB.getId());
        assertEquals("更新成功", roleService.edit(role, "w8admin", req).getMsg());
        assertEquals(Arrays.asList(menuA.getId(), menuB.getId()), ((Map<?, ?>) roleService.getRoleById(role.getId())).get("rel"));
        assertEquals("用户：w8admin，页面：w8菜单A，操作：新增", logRows("w8admin", 2).get(1).get("op"));

        Page<?> page = roleService.queryPage(role("w8运", 0, null));
        assertEquals(1, page.getRecordsTotal());
        assertEquals("w8运营", ((Role) page.getData().get(0)).getName());

        userService.logOut(req, cookie.getValue());
        assertNull(redis.getCache(cookie.getValue()));
        assertEquals(3, logRows("w8admin", 3).size());
    }

    @Test
    public void userChecks() throws Exception {
        MockHttpServletRequest req = request("w8root");
        assertEquals("当前登录已失效、请重新登录！", userService.edit(user("w8u1", "p", null), null, req).getMsg());
        assertEquals("用户名不能为空", userService.edit(user("", "p", null), "w8root", req).getMsg());
        assertEquals("密码不能为空", userService.edit(user("w8u1", null, null), "w8root", req).getMsg());
        assertEquals("更新成功", userService.edit(user("w8u1", "p1", null), "w8root", req).getMsg());
        assertEquals("更新成功", userService.edit(user("w8u2", "p2", null), "w8root", req).getMsg());
        assertEquals("当前用户名已存在、请重新输入", userService.edit(user("w8u1", "p", null), "w8root", req).getMsg());
        assertNull(userService.login(new MockHttpServletResponse(), loginRequest("w8u1", "wrong")));
        assertNull(userService.login(new MockHttpServletResponse(), loginRequest("w8u1", "")));
        assertNull(userService.login(new MockHttpServletResponse(), loginRequest("w8nobody", "p1")));

        // edit: renaming onto another user is refused, keeping one's own name is not
        User u2 = userService.getEntity(JSONObject.fromObject("{username:'w8u2'}"));
        User edit = user("w8u1", null, null);
        edit.setId(u2.getId());
        assertEquals("当前用户名已存在、请重新输入", userService.edit(edit, "w8root", req).getMsg());
        Role role = role("w8角色", 0, null);
        roleService.edit(role, "w8root", req);
        edit = user("w8u2", "p2b", String.valueOf(role.getId()));
        edit.setId(u2.getId());
        assertEquals("更新成功", userService.edit(edit, "w8root", req).getMsg());

        User session = new User();
        session.setUserType(1);
        @SuppressWarnings("unchecked")
        Page<User> page = (Page<User>) userService.queryPage(user("w8u", null, null), session);
        assertEquals(2, page.getRecordsTotal());
        assertEquals("w8角色", page.getData().get(1).getRoleNames());

        PasswordModify pm = new PasswordModify();
        assertEquals("当前登录已失效、请重新登录！", userService.modifyPassword("", pm).getMsg());
        assertEquals("原始密码为空", userService.modifyPassword("w8u2", pm).getMsg());
        pm.setOldPassword("p2b");
        assertEquals("新密码为空", userService.modifyPassword("w8u2", pm).getMsg());
        pm.setNewPassword("p2c");
        pm.setOldPassword("p2");
        assertEquals("原始密码不正确", userService.modifyPassword("w8u2", pm).getMsg());
        pm.setOldPassword("p2b");
        assertEquals("密码更改成功", userService.modifyPassword("w8u2", pm).getMsg());
        MockHttpServletResponse resp = new MockHttpServletResponse();
        assertNotNull(userService.login(resp, loginRequest("w8u2", "p2c")));
        redis.deleteCache(resp.getCookie("cf88_id").getValue());
    }

    /** One password of two users gives two salted hashes; a row of the older SHA-1 form still logs in. */
    @Test
    public void passwordsAreSalted() {
        MockHttpServletRequest req = request("w8root");
        userService.edit(user("w8s1", "w8same", null), "w8root", req);
        userService.edit(user("w8s2", "w8same", null), "w8root", req);
        String h1 = userService.getEntity(JSONObject.fromObject("{username:'w8s1'}")).getPassword();
        assertNotEquals(SecretUtil.SHA1("w8same"), h1);
        assertNotEquals(h1, userService.getEntity(JSONObject.fromObject("{username:'w8s2'}")).getPassword());
        userService.updateByPram(JSONObject.fromObject("{password:'" + SecretUtil.SHA1("w8old") + "'}"), JSONObject.fromObject("{username:'w8s2'}"));
        for (String[] p : new String[][] {{"w8s1", "w8same"}, {"w8s2", "w8old"}}) {
            MockHttpServletRequest login = loginRequest(p[0], p[1]);
            login.removeHeader("Referer"); // a login sent without one is logged too
            MockHttpServletResponse resp = new MockHttpServletResponse();
            assertNotNull(userService.login(resp, login));
            redis.deleteCache(resp.getCookie("cf88_id").getValue());
        }
        assertNull(userService.login(new MockHttpServletResponse(), loginRequest("w8s1", "w8other")));
    }

    @Test
    public void roleChecks() {
        MockHttpServletRequest req = request("w8root");
        Role a = role("w8甲", 0, String.valueOf(menuA.getId()));
        assertEquals("更新成功", roleService.edit(a, "w8root", req).getMsg());
        assertEquals("当前角色名已存在、请重新输入", roleService.edit(role("w8甲", 0, null), "w8root", req).getMsg());
        Role b = role("w8乙", 0, null);
        roleService.edit(b, "w8root", req);
        b.setName("w8甲");
        assertEquals("当前角色名已存在、请重新输入", roleService.edit(b, "w8root", req).getMsg());
        // editing a role under its own name rebuilds its menu links, an empty menuId leaves none
        a.setMenuId(String.valueOf(menuB.getId()));
        assertEquals("更新成功", roleService.edit(a, "w8root", req).getMsg());
        assertEquals(Arrays.asList(menuB.getId()), roleService.getRelByRid(Arrays.asList(a.getId())));
        a.setMenuId("");
        roleService.edit(a, "w8root", req);
        assertTrue(roleService.getRelByRid(Arrays.asList(a.getId())).isEmpty());
    }

    @Test
    public void menusPerUser() {
        MockHttpServletRequest req = request("w8root");
        req.addHeader("Host", "127.0.0.1");
        Role a = role("w8单A", 0, String.valueOf(menuA.getId()));
        Role b = role("w8单B", 0, String.valueOf(menuB.getId()));
        Role all = role("w8全部", 1, null);
        roleService.edit(a, "w8root", req);
        roleService.edit(b, "w8root", req);
        roleService.edit(all, "w8root", req);
        List<Menu> full = menuService.getMenuList(null, req);

        List<Menu> menus = menuService.getUserMenu(user("w8m", null, a.getId() + "," + b.getId()), req);
        assertEquals(2, menus.size());
        assertEquals(menus, req.getSession().getAttribute("userMenu"));
        assertEquals(1, menuService.getUserMenu(user("w8m", null, String.valueOf(b.getId())), req).size());
        assertEquals(full.size(), menuService.getUserMenu(user("w8m", null, b.getId() + "," + all.getId()), req).size());
        MockHttpServletRequest other = request("w8root");
        other.addHeader("Host", "w8.example");
        List<Menu> less = menuService.getMenuList(null, other);
        assertTrue(less.stream().anyMatch(m -> m.getId().equals(menuA.getId())));
        User root = user("w8m", null, null);
        root.setUserType(0);
        assertEquals(full.size(), menuService.getUserMenu(root, req).size());
        // a user given no role has no menu
        assertTrue(menuService.getUserMenu(user("w8m", null, ""), req).isEmpty());
        assertTrue(menuService.getUserMenu(user("w8m", null, null), req).isEmpty());
        // a clickable menu under a clickable menu is cached once in the limited list
        Menu p = menu("w8菜单P", "/w8/p"), c = menu("w8菜单C", "/w8/c");
        menuService.updateByPram(JSONObject.fromObject("{parentid:" + menuA.getId() + "}"), JSONObject.fromObject("{id:" + p.getId() + "}"));
        menuService.updateByPram(JSONObject.fromObject("{parentid:" + p.getId() + "}"), JSONObject.fromObject("{id:" + c.getId() + "}"));
        menuService.initMenuToCache();
        assertEquals(1, menuService.getMenuList(null, other).stream().filter(m -> m.getId().equals(c.getId())).count());
    }

    @Test
    public void operatorLog() throws Exception {
        MockHttpServletRequest req = request("w8log");
        OperatorLog none = new OperatorLog();
        operatorLogService.opLog(none, LogOpsEnum.Del);
        operatorLogService.del("w8log", "w8删除", req);
        OperatorLog log = new OperatorLog();
        log.setAcount("w8log");
        log.setReferer("http://127.0.0.1/w8/user/list");
        operatorLogService.opLog(log, LogOpsEnum.Del);
        assertEquals("用户：w8log，页面：w8菜单B，操作：删除", logRows("w8log", 2).get(1).get("op"));

        OperatorLog filter = new OperatorLog();
        filter.setAcount("w8lo");
        filter.setLogOpType(LogOpsEnum.Del.getLogOpType().getCode());
        filter.setStartDate("2020-01-01");
        assertEquals(2, operatorLogService.queryPage(filter).getRecordsTotal());
        filter.setLogOpType(LogOpsEnum.LogIn.getLogOpType().getCode());
        assertEquals(0, operatorLogService.queryPage(filter).getRecordsTotal());
        filter.setLogOpType(-1);
        assertEquals(2, operatorLogService.queryPage(filter).getRecordsTotal());
        // the end day is taken whole
        filter.setEndDates(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
        assertEquals(2, operatorLogService.queryPage(filter).getRecordsTotal());
    }
}
