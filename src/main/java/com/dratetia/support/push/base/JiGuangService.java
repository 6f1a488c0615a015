package com.dratetia.support.push.base;

import androidx.annotation.RestrictTo;

import cn.jpush.android.service.JCommonService;

/**
 * The app's own JPush common service, which the SDK asks for in the manifest; the SDK does the work.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class JiGuangService extends JCommonService {
}
