/*
 * Runs an action callback for the request's user and returns its outcome as a JSON string. The
 * public entry points stack checks as nested lambdas. The permission variants wrap handle, which
 * adds a logged-in check, and handle wraps handleIt. handleIt resolves the user, invokes the
 * chain, maps exceptions to warning or error results, and clears YunConnectThreadLocal on every
 * path.
 */
package com.zalredex.action;

import com.zalredex.action.result.Result;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.EDCUtil;
import com.zalredex.bus.util.UserUtil;
import com.zalredex.core.biz.connect.engine.impl.YunConnectThreadLocal;
import com.zalredex.util.JSONUtil;
import com.zalredex.util.Util;

import javax.servlet.http.HttpServletRequest;

/**
 * Action业务处理器
 * 业务处理器主要用于总体控制一个返回对象业务单元的执行、返回结果 以及异常捕获
 *
 */
public class ActionProcessor {

    /**
     * Result is assigned on every path, because both catch blocks build one, so the serialization
     * at the end always has a value.
     */
    private static String handleIt(HttpServletRequest request,
        ActionSupplier<User, Result> supplier) {
        Result result;
        try {
            User user = UserUtil.getUser(request);
            result = supplier.get(user);
        }catch (ECException e) {
            e.printStackTrace();
            result = Result.warn(e);
        } catch (Exception e) {
            e.printStackTrace();
            result = Result.error(e);
        } finally {
            // Runs even after an exception, so thread-local state does not carry over to the next
            // request handled on this thread.
            YunConnectThreadLocal.remove();
        }
        return JSONUtil.stringify(result,  result.getSerializationView());
    }

    public static String handle(HttpServletRequest request,
        ActionSupplier<User, Result> supplier) {
        return handleIt(request, user -> {
            // A missing user is reported through ECException, so the caller gets a warning result
            // rather than an error.
            if(user==null){
                throw new ECException("未获取到用户信息，请确认已登录");
            }
            return supplier.get(user);
        });
    }

    public static String handleWithRight(HttpServletRequest request, String right,
        ActionSupplier<User, Result> supplier) {
        return handle(request, user -> {
            String edcAppId = Util.null2String(request.getParameter("edcAppid"));
            // The application level check applies only when edcAppid is sent. A level below 2, for
            // example 1, denies access before the named right is checked.
            if (Util.isNotEmpty(edcAppId)) {
                if (EDCUtil.getAppMaxRightLevel(Util.getIntValue(edcAppId), user.getUID()) < 2) {
                    return Result.noRight();
                }
            }
            if (!user.checkRight(right)) {
                return Result.noRight();
            }
            return supplier.get(user);
        });
    }

    public static String handleWithShareRight(HttpServletRequest request, String right,
        ActionSupplier<User, Result> supplier) {
        return handle(request, user -> {
            String edcAppId = Util.null2String(request.getParameter("edcAppid"));
            if (Util.isNotEmpty(edcAppId)) {
                if (EDCUtil.getAppMaxRightLevel(Util.getIntValue(edcAppId), user.getUID()) < 2) {
                    return Result.noRight();
                }
            }
            // Either the named right or the view right on the dashboard given by sheetId is enough
            // to proceed.
            if (!user.checkRight(right) && !EDCUtil.checkDashBoardViewRight(request.getParameter("sheetId"),user.getUID())) {
                return Result.noRight();
            }
            return supplier.get(user);
        });
    }

}
