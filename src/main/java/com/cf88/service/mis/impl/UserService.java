/*
 * Handles admin-user login and logout, password hashing and checking, paged user listing with role
 * names, and user create, update and password change on the user table inherited from MysqlDao.
 * login checks credentials through validateLoginUser and matches, then creates a random session
 * key, writes it to a cookie and stores the User in Redis for 30 minutes; logOut deletes that
 * Redis entry. Both record an operator log through sendLogInfo, which reads the "username" session
 * attribute, so login sets that attribute before logging and logOut logs before removing it. New
 * passwords always go through hashPassword, while matches accepts both the salted form and the
 * older SHA-1 form.
 */
package com.cf88.service.mis.impl;

import com.cf88.mapper.mis.UserMapper;
import com.cf88.model.annotation.LoggingType;
import com.cf88.model.enums.LogOpsEnum;
import com.cf88.model.mysql.mis.po.OperatorLog;
import com.cf88.model.mysql.mis.po.PasswordModify;
import com.cf88.model.mysql.mis.po.Role;
import com.cf88.model.mysql.mis.po.User;
import com.cf88.model.mysql.mis.vo.Page;
import com.cf88.model.mysql.mis.vo.Result;
import com.cf88.service.base.MysqlDao;
import com.cf88.service.base.RedisCacheService;
import com.cf88.util.GlobalParamUtil;
import com.cf88.util.SecretUtil;
import com.cf88.util.WebTools;
import com.cf88.util.http.Printer;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UserService extends MysqlDao<User> {
    @Autowired
    RedisCacheService redisCacheService;
    @Autowired
    private UserMapper userMapper;
    @Autowired
    private RoleService roleService;
    @Autowired
    private OperatorLogService operatorLogService;

    /**
     * 验证用户名密码
     */
    public User login(HttpServletResponse response, HttpServletRequest request) {
        String username = request.getParameter("username");
        String password = request.getParameter("password");
        // Blank credentials, an unknown username and a wrong password all come back as null, so
        // the caller gets the same result for each.
        User user = validateLoginUser(username, password);
        if (user == null) {
            return null;
        }
        String redisSessionKey = UUID.randomUUID().toString();
        // The key embeds the user id, e.g. id 7 gives "user:7:<uuid>", so each login gets its own
        // Redis entry and several sessions of one user can coexist.
        redisSessionKey = "user:" + user.getId() + ":" + redisSessionKey;

        Cookie cookie = new Cookie("cf88_id", redisSessionKey);
        cookie.setPath("/");
        cookie.setMaxAge(60 *  1000);
        String domain = request.getServerName();
        // Scoped to the current request's host name and path "/", so the session key is sent with
        // every path on that host.
        cookie.setDomain(domain);
        response.addCookie(cookie);

        // Must be set before sendLogInfo below, which reads this attribute to fill in the log's
        // account.
        request.getSession().setAttribute("username", username);
        //30分钟超时
        redisCacheService.setCache(redisSessionKey, user, 30 * 60L);
        sendLogInfo(request, LogOpsEnum.LogIn);
        return user;
    }

    /**
     * Builds an operator log entry from the client IP, the session's "username" attribute (null
     * when absent), the User-Agent from WebTools and the Referer header, and passes it to
     * operatorLogService with the given operation type.
     */
    private void sendLogInfo(HttpServletRequest request, LogOpsEnum opType) {
        OperatorLog operatorLog = new OperatorLog();
        operatorLog.setIp(Printer.getIpAddr(request));
        Object username = request.getSession().getAttribute("username");
        operatorLog.setAcount(username == null ? null : username.toString());
        operatorLog.setBrowser(
                WebTools.getUserAgent()
        );
        String referer = request.getHeader("Referer");
        operatorLog.setReferer(referer);
        operatorLogService.opLog(operatorLog, opType);
    }

    /**
     * 退出登录
     */
    public void logOut(HttpServletRequest request, String redisKey) {
        // Logs first because sendLogInfo reads the session username that the next line removes;
        // the Redis key must be the one created at login, whose cached User is then deleted.
        sendLogInfo(request,LogOpsEnum.LogOut);
        request.getSession().removeAttribute("username");
        redisCacheService.deleteCache(redisKey);
    }

    /**
     * 验证登录用户名密码
     */
    private User validateLoginUser(String username, String password) {
        // Empty or null values return before any database lookup.
        if (StringUtils.isEmpty(username) || StringUtils.isEmpty(password)) {
            return null;
        }
        JSONObject json = new JSONObject();
        json.put("username", username);
        // Looks the user up by exact username; when no row is found, user stays null and is
        // returned as is.
        User user = this.getEntity(json);
        if (null != user) {
            if (!matches(password, user.getPassword())) {
                return null;
            }
        }
        return user;
    }

    /** Salted PBKDF2 hash of a password, stored as pbkdf2_sha256$iterations$salt$hash (Base64). */
    private static String hashPassword(String password) {
        // A fresh 16-byte random salt is drawn on each call, so hashing the same password twice
        // gives different strings; the iteration count is written into the result so matches reads
        // it back instead of assuming 100000.
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        return "pbkdf2_sha256$100000$" + Base64.getEncoder().encodeToString(salt) + "$" + pbkdf2(password, salt, 100000);
    }

    /** Whether a password matches its stored hash: the salted form, or the unsalted SHA-1 hex of older rows. */
    private static boolean matches(String password, String stored) {
        // A null stored value gives an empty array and skips the PBKDF2 branch; splitting on a
        // literal "$" gives exactly four parts for values written by hashPassword.
        String[] parts = stored == null ? new String[0] : stored.split("\\$");
        if (parts.length == 4 && "pbkdf2_sha256".equals(parts[0])) {
            // Re-derives the hash with the stored salt and iteration count, so a row written with
            // another count still verifies; MessageDigest.isEqual compares the bytes in time that
            // does not depend on where they first differ.
            String hash = pbkdf2(password, Base64.getDecoder().decode(parts[2]), Integer.parseInt(parts[1]));
            return MessageDigest.isEqual(hash.getBytes(), parts[3].getBytes());
        }
        // Any other format is compared as a hex SHA-1 digest, ignoring case; equalsIgnoreCase
        // returns false for a null stored value.
        return SecretUtil.SHA1(password).equalsIgnoreCase(stored);
    }

    /**
     * Derives a 256-bit key with PBKDF2-HMAC-SHA256 and returns it Base64-encoded, 44 characters
     * for 32 bytes; a missing algorithm or bad key spec is rethrown unchecked, so callers handle
     * no checked exception.
     */
    private static String pbkdf2(String password, byte[] salt, int iterations) {
        try {
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                    .generateSecret(new PBEKeySpec(password.toCharArray(), salt, iterations, 256)).getEncoded();
            return Base64.getEncoder().encodeToString(hash);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 根据参数查询用户信息
     *
     * @param user        接受查询参数
     * @param sessionUser 当前用户信息
     */
    public Object queryPage(User user, User sessionUser) {
        Page<User> result = new Page();
        // Paging comes from GlobalParamUtil's start and length; the page query and the count below
        // receive the same filter object and the session user's type.
        List<User> list = userMapper.page(user, sessionUser.getUserType(), GlobalParamUtil.getLength(), GlobalParamUtil.getStart());
        convertRoleInfo(list);
        // The one count is stored as both total and filtered, so the pager shows no difference
        // between them.
        int count = userMapper.totalCount(user, sessionUser.getUserType());

        result.setData(list);
        result.setStart(GlobalParamUtil.getStart());
        result.setLength(GlobalParamUtil.getLength());
        result.setRecordsTotal(count);
        result.setRecordsFiltered(count);
        return result;
    }

    /**
     * 转换角色信息
     */
    private void convertRoleInfo(List<User> list) {
        // Loads the role list once with a null filter and matches ids in memory, instead of
        // querying per user.
        List<Role> rolelist = roleService.list(null);
        for (User user : list) {
            String roleName = "";
            if (StringUtils.isNotEmpty(user.getRid())) {
                // rid holds comma-separated role ids; e.g. "2,5" with roles 2=Admin and 5=Audit
                // gives "Admin,Audit". An id with no matching role adds nothing, and a non-numeric
                // id makes Integer.valueOf throw.
                String[] ridArr = user.getRid().split(",");
                for (String rid : ridArr) {
                    for (int j = 0; j < rolelist.size(); j++) {
                        Role role = rolelist.get(j);
                        if (Integer.valueOf(rid).equals(role.getId())) {
                            // Each name is prefixed with a comma that is stripped below for the
                            // first one; break stops at the first role with that id.
                            roleName = roleName + "," + role.getName();
                            break;
                        }
                    }
                }
                // Strips the leading comma only when something was appended; otherwise the name
                // stays empty.
                if (roleName.length() > 1) {
                    roleName = roleName.substring(1);
                }
            }
            // Users with an empty rid get an empty string, not null.
            user.setRoleNames(roleName);
        }
    }

    /**
     * 更新用户信息
     */
    @LoggingType(opType = LogOpsEnum.Mod)
    public Result edit(User user, String username, HttpServletRequest request) {
        // Any exception from the lookup, update or insert is logged and returned as a generic
        // error result.
        try {
            if (StringUtils.isEmpty(username)) {
                return Result.error("当前登录已失效、请重新登录！");
            }
            if (StringUtils.isEmpty(user.getUsername())) {
                return Result.error("用户名不能为空");
            }
            JSONObject json = new JSONObject();
            json.put("username", user.getUsername());
            // Rows already using this username; used both to reject renaming onto another user's
            // name and to reject adding a duplicate.
            List<Map<?, ?>> list = getByParm(json);
            // A positive id takes the update path; a null or non-positive id adds a new user.
            if (user.getId() != null && user.getId() > 0) {
                if (list != null && list.size() > 0) {
                    Map<?, ?> map = list.get(0);
                    // A row with the same username is allowed only when it is this user's own row,
                    // so saving without renaming passes.
                    Integer foundId = (Integer) map.get("id");
                    if (!foundId.equals(user.getId()))
                        return Result.error("当前用户名已存在、请重新输入");
                }
                JSONObject update = new JSONObject();
                //修改密码
                if (StringUtils.isNotEmpty(user.getPassword())) {
                    // Only a non-empty password is hashed and written; otherwise the stored hash
                    // is left as it is.
                    String hashedPassword = hashPassword(user.getPassword());
                    update.put("password", hashedPassword);
                }
                update.put("rid", user.getRid());
                update.put("username", user.getUsername());
                update.put("phone", user.getPhone());
                update.put("email", user.getEmail());
                update.put("text", user.getText());
                update.put("updatedDate", System.currentTimeMillis());
                // updatedUser is the logged-in operator's name, not the edited user's.
                update.put("updatedUser", username);

                JSONObject where = new JSONObject();
                where.put("id", user.getId());
                updateByPram(update, where);
            } else {
                // The add flag is set before validation, so it is present even when the add is
                // rejected below.
                request.setAttribute("is_add", true);
                if (StringUtils.isEmpty(user.getPassword())) {
                    return Result.error("密码不能为空");
                }
                if (list != null && list.size() > 0) {
                    return Result.error("当前用户名已存在、请重新输入");
                }
                String hashedPassword = hashPassword(user.getPassword());
                // The plain password on the passed User is replaced by its hash before the insert,
                // so the caller's object holds the hash afterwards.
                user.setPassword(hashedPassword);
                user.setCreatedDate(System.currentTimeMillis());
                user.setUpdatedDate(System.currentTimeMillis());
                user.setCreatedUser(username);
                user.setUpdatedUser(username);
                insert(user);
            }
            return Result.info("更新成功");
        } catch (Exception e) {
            log.error("更新用户信息失败", e);
            return Result.error("更新失败");
        }
    }

    /** Prints the stored hash of the password given as the argument. */
    public static void main(String[] args) {
        // Expects the password as the first argument; with none, args[0] throws. The second line
        // prints the current epoch milliseconds, the unit this class uses for createdDate and
        // updatedDate.
        System.out.println(hashPassword(args[0]));
        System.out.println(System.currentTimeMillis());
    }

    /**
     * 修改密码
     */
    @LoggingType(opType = LogOpsEnum.UpdatePassword)
    public Result modifyPassword(String userName, PasswordModify passwords) {
        if (StringUtils.isEmpty(userName)) {
            return Result.error("当前登录已失效、请重新登录！");
        }
        String oldPassword = passwords.getOldPassword();
        String newPassword = passwords.getNewPassword();

        if (StringUtils.isEmpty(oldPassword)) {
            return Result.error("原始密码为空");
        }
        if (StringUtils.isEmpty(newPassword)) {
            return Result.error("新密码为空");
        }
        // Reuses the login check, so the old password is verified against either stored format; an
        // unknown username also ends here with this error.
        User user = validateLoginUser(userName, oldPassword);
        if (user == null) {
            return Result.error("原始密码不正确");
        }

        try {
            JSONObject update = new JSONObject();
            //修改密码
            String hashedPassword = hashPassword(passwords.getNewPassword());
            update.put("password", hashedPassword);
            JSONObject where = new JSONObject();
            where.put("id", user.getId());
            updateByPram(update, where);
            return Result.info("密码更改成功");
        } catch (Exception e) {
            log.error("更改密码失败", e);
            return Result.error("密码更改失败");
        }
    }
}
