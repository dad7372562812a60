/*
 * Serves the admin menu from a Redis cache. initMenuToCache reads every menu from the database and
 * stores two lists, a full one and a reduced one. getMenuList chooses which list to read for a
 * given user and request host. getUserMenu narrows that list to the user's role grants and stores
 * the result in the HTTP session. The read methods never fall back to the database, so they return
 * nothing until initMenuToCache has filled the cache.
 */
package com.cf88.service.mis.impl;

import com.cf88.mapper.mis.MenuMapper;
import com.cf88.model.StaticConfigData;
import com.cf88.model.mysql.mis.po.Menu;
import com.cf88.model.mysql.mis.po.User;
import com.cf88.service.base.MysqlDao;
import com.cf88.service.base.RedisCacheService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MenuService extends MysqlDao<Menu>{

	@Autowired
	private MenuMapper menuMapper;
	@Autowired
	RedisCacheService redisCacheService;
	@Autowired
	private RoleService roleService;
	
	/**
	 * 获取菜单
	 * @param user 当前用户帐号信息
	 * @param request
	 * @return
	 */
	public List<Menu> getMenuList(User user,HttpServletRequest request){
		// The full list is the default. The reduced key is used only when a request is given, the
		// configured host name is non-empty and does not contain the request's Host header, and
		// the user is not of type 0.
		String key="cf:mis:menu";
		if(null != request){
			String hostName = request.getHeader("Host");
			String dataBaseHostName = StaticConfigData.getSettingConfig().getHostName();
			// indexOf is a substring test, so with a configured value "h1,h2" and a Host of "h2"
			// the full key is kept.
			if(StringUtils.isNotEmpty(dataBaseHostName) && dataBaseHostName.indexOf(hostName)==-1)
				key = "cf:mis:menu:less";
		}
		//超级管理员，则直接跳过只查询Less菜单操作
		if(user!=null && user.getUserType()!=null && user.getUserType().equals(0))
			key="cf:mis:menu";
		Object object=redisCacheService.getCache(key);
		
		List<Menu> list=null;
		// A cache miss yields null rather than an empty list.
		if(object!=null)
			list=(List<Menu>)object;
		
		return list;
	}
	
	/**
	 * 加载菜单数据至缓存
	 * <p>
	 * 分别设置部分菜单Less和完整菜单缓存
	 * @return
	 */
	public List<Menu> initMenuToCache(){
		try{
			//获取所有菜单数据
			List<Menu> officeList = menuMapper.getMenuList();
			
			List<Menu> misMenus = new ArrayList<Menu>();
			
			//筛选所有的可点击菜单项
			for(Menu menu:officeList){
				// Only menus of type 1 seed the reduced list.
				if(null!=menu.getMenuType() && menu.getMenuType().equals(1)){
					misMenus.add(menu);
				}
			}
			
			//根据筛选出的菜单项的parentid,筛选出required菜单
			for(int i=0;i<misMenus.size();i++){
				Menu misMenu = misMenus.get(i);
				if(misMenu.getParentid() != 9999 && !"#".equals(misMenu.getUrl())){
					for(Menu officeMenu:officeList){
						// The contains check stops a child from being added twice when two added
						// menus reach it.
						if(misMenu.getId().equals(officeMenu.getParentid()) && !misMenus.contains(officeMenu)){
							misMenus.add(officeMenu);
						}
					}
				}
			}
		
			// These writes happen only after filtering finishes. An exception before them leaves
			// both cache entries untouched and returns null.
			redisCacheService.setCache("cf:mis:menu:less", misMenus);
			redisCacheService.setCache("cf:mis:menu", officeList);
			return officeList;
		}catch(Exception e){
			log.error("菜单数据加载异常", e);
			return null;
		}
	}
	
	/**
	 * 加载用户所拥有的菜单权限
	 * @param user  当前用户
	 * @param request
	 * @return
	 */
	public List<Menu> getUserMenu(User user,HttpServletRequest request){
		// The cached list may be the reduced one because of the host check, so even users granted
		// everything below get only what getMenuList chose.
		List<Menu> cacheList = getMenuList(user,request);
		//若是root用户，直接返回root用户权限菜单
		if(user.getUserType()!=null && user.getUserType().equals(0)){
			setMenuToSession(request,cacheList);
			return cacheList;
		}
		
		String rid = user.getRid();
		// Role ids are comma separated with no spaces. A non-numeric part makes Long.valueOf, and
		// later Integer.valueOf, throw.
		String[] arr = StringUtils.isEmpty(rid) ? new String[0] : rid.split(",");
		for(String id:arr){
			Map<?, ?> roleMap = roleService.getById(Long.valueOf(id));
			//如果是角色管理员，且有全部权限，直接设置全部菜单项到session
			if(null!=roleMap && "1".equals(roleMap.get("roleType").toString())){
				setMenuToSession(request,cacheList);
				return cacheList;
			}
		}
		
		List<Integer> list = new ArrayList<Integer>();
		for(String id:arr){
			list.add(Integer.valueOf(id));
		}
		
		// getRelByRid turns the parsed role ids into the ids of the menus they grant.
		List<Integer> userMenuId = roleService.getRelByRid(list);
		
		List<Menu> rs = convertUserMenu(cacheList,userMenuId);
		setMenuToSession(request,rs);
		return rs;
	}
	
	/**
	 * 设置menu到session
	 * @param request
	 * @param list
	 */
	private void setMenuToSession(HttpServletRequest request,List<Menu> list){
		// getSession creates a session when none exists, and the list is stored under "userMenu".
		request.getSession().setAttribute("userMenu", list);
	}
	
	/**
	 * 筛选出查询到的用户权限
	 * @param cacheList
	 * @param userMenuId
	 * @return
	 */
	private List<Menu> convertUserMenu(List<Menu> cacheList,List<Integer> userMenuId){
		// Keeps the cache order and adds each cached menu at most once. For example, a cache of
		// [A(id 1), B(2), C(3)] with ids [3, 1, 3] gives [A, C], because the break stops at the
		// first matching id.
		List<Menu> result=new ArrayList<Menu>();
		
		for(Menu menu:cacheList){
			for(int i=0;i<userMenuId.size();i++){
				Integer menuid=userMenuId.get(i);
				if(menu.getId().equals(menuid)){
					result.add(menu);
					break;
				}
			}
		}
		
		return result;
	}
}
