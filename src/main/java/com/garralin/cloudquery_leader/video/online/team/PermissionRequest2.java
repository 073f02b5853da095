/*
 * Runs a runtime permission request for an Activity and routes the outcome to the target's own
 * methods, chosen by annotation and request code. A caller builds the request with with,
 * setRequestCode and setPermissions. startRequest then either reports success at once or asks the
 * system only for the permissions still missing. The system's answer must be passed back through
 * handlePermissionResult from the activity's onRequestPermissionsResult. dispatchResult sorts that
 * answer into granted, denied or never-ask-again, and reflection finds and calls the declared
 * method whose annotation value equals the request code.
 */
package com.garralin.cloudquery_leader.video.online.team;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.fragment.app.Fragment;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PermissionRequest2 extends BaseMPermission {

    /**
     * Must be set through setPermissions before startRequest, which iterates it on Android 6.0 and
     * later.
     */
    private String[] permissions;
    /**
     * Defaults to 0 when setRequestCode is not called. It must equal the value on the target's
     * annotated handler, or no handler runs.
     */
    private int requestCode;
    private Object target;


    private PermissionRequest2(Object target) {
        this.target = target;
    }

    /**
     * 路由权限返回结果
     */


    private static void dispatchResult(Object target, int requestCode, String[] permissions, int[] grantResults) {
        // grantResults and permissions are parallel arrays. An empty grantResults array means the
        // request was cancelled, and no handler runs.
        if (grantResults.length == 0) {
            return;
        }
        // A single non-granted entry makes the whole request count as denied. For example, results
        // GRANTED, DENIED for camera and audio collect only audio, and a denied branch is taken.
        List<String> deniedPermissions = new ArrayList<>();
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permissions[i]);

            }
        }
        if (deniedPermissions.size() > 0) {
            // Each refused permission is checked again against the live activity; if any of them
            // has no rationale to show, the whole request is treated as permanently refused.
            if (hasPermanentlyDenied(toActivity(target), deniedPermissions)) {
                //权限被拒绝且不再提示
                notifyNeverAskAgain(target, requestCode);
            } else {
                //权限被拒绝
                notifyPermissionDenied(target, requestCode);
            }
        } else {
            //权限被授予
            notifyGranted(target, requestCode);
        }
    }

    //点击请求动态权限时，若第一次请求，则会弹出对话框询问用户是否授予权限。
    //当用户选择禁止且勾选不再提示，则再次调用请求动态权限方法时，程序会获取两个方法的返回值：
    //shouldShowRequestPermissionRationale() 返回值为 false
    //(PERMISSION_DENIED) checkSelfPermission() 返回值为 PackageManager.PERMISSION_DENIED

    /**
     * 当权限被拒绝且不再提示时通知
     */
    private static void notifyNeverAskAgain(Object target, int requestCode) {
        // Looks for a declared method tagged MethodTagAnnotation with this request code; when none
        // exists, nothing happens.
        invokeAnnotated(target, findAnnotatedMethod(target.getClass(), MethodTagAnnotation.class, requestCode));
    }

    /**
     * 当权限被拒绝时通知
     *
     * @param requestCode 请求回馈判别代码
     */
    private static void notifyPermissionDenied(Object target, int requestCode) {
        invokeAnnotated(target, findAnnotatedMethod(target.getClass(), PermissionDenied2.class, requestCode));
    }

    /**
     * 当权限通过时通知
     *
     * @param requestCode 请求回馈判别代码
     */
    private static void notifyGranted(Object target, int requestCode) {
        invokeAnnotated(target, findAnnotatedMethod(target.getClass(), MethodCodeAnnotation.class, requestCode));
    }

    /**
     * 调用Android M权限方法
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static void requestPermissions2(Object target, int requestCode, String[] permissions) {
        // Before Android 6.0 permissions are granted at install time, so the granted handler is
        // called synchronously without asking.
        if (!isRuntimePermissionSupported()) {
            notifyGranted(target, requestCode);
            return;
        }
        List<String> deniedPermissions = getDeniedPermissions(toActivity(target), permissions);
        // The null check covers the pre-6.0 result of getDeniedPermissions. When every permission
        // is already held, the granted handler also runs synchronously, before startRequest
        // returns.
        if (deniedPermissions == null || deniedPermissions.size() <= 0) {
            //如果没有需要请求的权限则直接调用通过权限
            notifyGranted(target, requestCode);
            return;
        }
        // Only the still-missing permissions are requested. The system's answer arrives later in
        // the host's onRequestPermissionsResult, not here.
        if (target instanceof Activity) {
            ((Activity) target).requestPermissions(deniedPermissions.toArray(new String[deniedPermissions.size()]),
                    requestCode);
        } else if (target instanceof Fragment) {
            ((Fragment) target).requestPermissions(deniedPermissions.toArray(new String[deniedPermissions.size()]),
                    requestCode);
        } else {
            throw new IllegalArgumentException(target.getClass().getName() +
                    " is not supported");
        }
    }

    /**
     * 调用一个方法
     */
    private static void invokeAnnotated(Object target, Method methodTag) {
        invokeMethod(target, methodTag);
    }

    /**
     * 调用一个方法
     */
    private static void invokeMethod(Object target, Method methodTag, Object... values) {
        // A null method, meaning no matching handler was found, is ignored without error.
        if (methodTag != null) {
            try {
                // setAccessible lets private handlers be invoked. invokeAnnotated passes no
                // values, so handlers must take no parameters. Checked exceptions from the handler
                // or from access are only printed.
                if (!methodTag.isAccessible()) {
                    methodTag.setAccessible(true);
                }
                methodTag.invoke(target, values);
            } catch (InvocationTargetException | IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 查找标有注解且请求代码相符的方法
     */
    private static <A extends Annotation> Method findAnnotatedMethod(Class targetClass, Class<A> annotationClass,
                                                                     int requestCode) {
        // getDeclaredMethods sees only methods declared on the target's own class, not inherited
        // ones. If two methods share a code, the first one in its unspecified order wins.
        for (Method method : targetClass.getDeclaredMethods()) {
            if (method.getAnnotation(annotationClass) != null) {
                if (matchesRequestCode(method, annotationClass, requestCode)) {
                    return method;
                }
            }
        }
        return null;
    }

    private static boolean matchesRequestCode(Method method, Class annotationClass, int requestCode) {
        // Each branch reads value from its own annotation type; an annotation class not listed
        // here never matches.
        if (annotationClass.equals(PermissionDenied2.class)) {
            PermissionDenied2 permissionFailMethodTag =
                    method.getAnnotation(PermissionDenied2.class);
            return !(requestCode != permissionFailMethodTag.value());
        }
        if (annotationClass.equals(MethodCodeAnnotation.class)) {
            MethodCodeAnnotation permissionSuccessMethodTag =
                    method.getAnnotation(MethodCodeAnnotation.class);
            return !(requestCode != permissionSuccessMethodTag.value());
        }

        if (annotationClass.equals(MethodTagAnnotation.class)) {
            MethodTagAnnotation permissionAskAgainMethodTag =
                    method.getAnnotation(MethodTagAnnotation.class);
            return !(requestCode != permissionAskAgainMethodTag.value());
        }
        return false;
    }

    /**
     * Must be called from the activity's onRequestPermissionsResult with the arguments unchanged,
     * or no handler ever runs after the system dialog.
     */
    public static void handlePermissionResult(Activity target, int requestCode, String[] permissions,
                                              int[] grantResults) {
        dispatchResult(target, requestCode, permissions, grantResults);
    }

    public static PermissionRequest2 with(Activity target) {
        return new PermissionRequest2(target);
    }

    /**
     * 设置要请求的权限
     */
    public PermissionRequest2 setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /**
     * 发起权限请求
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void startRequest() {
        // Uses whatever requestCode and permissions are set at this moment, so the setters must be
        // called first.
        requestPermissions2(target, requestCode, permissions);
    }

    /**
     * 设置请求代码
     *
     * @param requestCode: 当前请求代码
     */
    public PermissionRequest2 setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }
}
