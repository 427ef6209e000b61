/*
 * Sets up process-wide state when the application starts. onCreate stores the application context
 * in a static field and initializes the context manager. It then starts the Weex engine, registers
 * native modules and components under the string names that Weex JavaScript code uses, and passes
 * device values to Weex as custom options. Last, it starts JPush. initJPush reads the static
 * context, so it can only run after onCreate has assigned it.
 */
package com.dratalia.ebike.Application;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.weex.amap.component.WXMapCircleComponent;
import com.alibaba.weex.amap.component.WXMapInfoWindowComponent;
import com.alibaba.weex.amap.component.WXMapMarkerComponent;
import com.alibaba.weex.amap.component.WXMapPolyLineComponent;
import com.alibaba.weex.amap.component.WXMapPolygonComponent;
import com.alibaba.weex.amap.component.WXMapViewComponent;
import com.alibaba.weex.amap.module.WXMapModule;
import com.google.zxing.client.android.WXScannerModule;
import com.google.zxing.client.weex.RichTextComponent;
import com.google.zxing.client.weex.WXScannerComponent;
import com.taobao.weex.InitConfig;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;
import com.dratalia.aliyun_oss.WXAliyunOSSModule;
import com.dratalia.ebike.weex.Component.WXCImage;
import com.dratalia.ebike.weex.Component.WXCInput;
import com.dratalia.ebike.weex.Module.Communication;
import com.dratalia.ebike.weex.Module.ImagePickerModule;
import com.dratalia.ebike.weex.Module.WXAliPayModule;
import com.dratalia.ebike.weex.Module.WXAnalysisModule;
import com.dratalia.ebike.weex.Module.WXBluetoothToolModule;
import com.dratalia.ebike.weex.Module.WXCreditScoreModule;
import com.dratalia.ebike.weex.Module.WXEventModule;
import com.dratalia.ebike.weex.Module.WXHttpModule;
import com.dratalia.ebike.weex.Module.WXHuaWeiYunOSSModule;
import com.dratalia.ebike.weex.Module.WXModalUIModule;
import com.dratalia.ebike.weex.Module.WXToastModule;
import com.dratalia.ebike.weex.Module.WXUnionPayModule;
import com.dratalia.ebike.weex.Module.bluetoothgatt.WXBluetoothModule;
import com.dratalia.ebike.weex.Module.pay.WXWechatPayModule;
import com.dratalia.ebike.weex.Module.share.WxShareSdkModule;
import com.dratalia.ebike.weex.WXPermissionModule;
import com.dratalia.ebike.weex.adapter.ImgLoaderAdapter;

/**
 * Extends MultiDexApplication, so multidex support is set up before onCreate runs.
 */
public class App extends MultiDexApplication {

  /**
   * Holds the application context, not an activity, so keeping it in a static field does not hold
   * on to any screen; it is null until onCreate assigns it.
   */
  private static Context context;

  /**
   * Looks up the platform dimension resource named status_bar_height and returns its size in
   * pixels, or 0 when the resource cannot be found.
   */
  public static int getStatusBarHeight(Context context) {
    int result = 0;
    int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
    // getIdentifier returns 0 when no such resource exists; the check keeps the result at 0
    // instead of passing an invalid id to getDimensionPixelSize, which would throw.
    if (resourceId > 0) {
      result = context.getResources().getDimensionPixelSize(resourceId);
    }
    return result;
  }

  /**
   * Returns null if called before onCreate has run.
   */
  public static Context getContext() {
    return context;
  }

  private void initJPush() {
    // Debug logging is switched off before init is called.
    JPushInterface.setDebugMode(false);
    // Uses the static context, so onCreate must set it before calling this method.
    JPushInterface.init(context);
  }

  private void initWeex() {
    // The custom image adapter makes Weex load all of its images through ImgLoaderAdapter.
    InitConfig.Builder builder = new InitConfig.Builder()
        .setImgAdapter(new ImgLoaderAdapter());
    // The engine is initialized before any registration below, and the registrations depend on
    // that order.
    WXSDKEngine.initialize(this, builder.build());
    try {
      // Each string is the name Weex JavaScript uses to reach the module or component; renaming
      // one breaks the scripts that still use the old name.
      WXSDKEngine.registerModule("HTTPModule", WXHttpModule.class);
      //注册xcToast模块
      WXSDKEngine.registerModule("xcToast", WXToastModule.class);
      //注册event模块
      WXSDKEngine.registerModule("event", WXEventModule.class);
      //注册蓝牙模块
      WXSDKEngine.registerModule("Bluetooth", WXBluetoothModule.class);
      //注册高德地图模块
      WXSDKEngine.registerModule("amap", WXMapModule.class);
      //注册微信支付模块
      WXSDKEngine.registerModule("weChatPay", WXWechatPayModule.class);
      //注册扫码模块
      WXSDKEngine.registerModule("weex-xc-scanner", WXScannerModule.class);
      //注册图片选择模块
      WXSDKEngine.registerModule("nat/media/image", ImagePickerModule.class);
      //注册native通信模块
      WXSDKEngine.registerModule("nat/communication", Communication.class);
      //注册阿里yun模块
      WXSDKEngine.registerModule("aliyunOss", WXAliyunOSSModule.class);
      //注册华为yun模块
      WXSDKEngine.registerModule("huaweiyunObs", WXHuaWeiYunOSSModule.class);
      //注册ShareSdk模块
      WXSDKEngine.registerModule("weexShareSdk", WxShareSdkModule.class);
      //注册阿里支付
      WXSDKEngine.registerModule("aliPay", WXAliPayModule.class);
      //注册高德地图控件
      WXSDKEngine.registerComponent("weex-amap", WXMapViewComponent.class);
      //注册高德marker
      WXSDKEngine.registerComponent("weex-amap-marker", WXMapMarkerComponent.class);
      //注册高德信息窗口
      WXSDKEngine.registerComponent("weex-amap-info-window", WXMapInfoWindowComponent.class);
      //注册高德地图绘制线
      WXSDKEngine.registerComponent("weex-amap-polyline", WXMapPolyLineComponent.class);
      //注册高德地图绘制圆
      WXSDKEngine.registerComponent("weex-amap-circle", WXMapCircleComponent.class);
      //注册高德地图绘制多边形
      WXSDKEngine.registerComponent("weex-amap-polygon", WXMapPolygonComponent.class);
      WXSDKEngine.registerComponent("weex-scanner", WXScannerComponent.class);
      //注册富文本组件
      WXSDKEngine.registerComponent("weex-rich", RichTextComponent.class);

      //注册图片组件
      WXSDKEngine.registerComponent("image", WXCImage.class);
      //注册输入组件
      WXSDKEngine.registerComponent("input", WXCInput.class);

      //蓝牙设备自定义工具注册
      WXSDKEngine.registerModule("bleTool", WXBluetoothToolModule.class);
      //统计模块注册
      WXSDKEngine.registerModule("xcAnalysis", WXAnalysisModule.class);
      //Modal
      WXSDKEngine.registerModule("modal", WXModalUIModule.class);
      //unionPay 银联支付
      WXSDKEngine.registerModule("unionPay", WXUnionPayModule.class);
      //creditScoreTool 获取信用分
      WXSDKEngine.registerModule("creditScoreTool", WXCreditScoreModule.class);
      //weex-permission 权限管理注册
      WXSDKEngine.registerModule("weex-permission", WXPermissionModule.class);
    } catch (WXException e) {
      // All registrations share one try block, so a WXException skips every registration after the
      // one that failed. The custom options below are still added.
      e.printStackTrace();
    }
    // Exposes the device id to Weex JavaScript through the environment options. The status bar
    // height follows as a string, because the options hold string values.
    WXEnvironment.addCustomOptions("devId", com.dratalia.ebike.Utils.DeviceUtils.getDeviceId(this));
    //添加statusBarHeight 给weex js 使用
    WXEnvironment.addCustomOptions("statusBarHeight", getStatusBarHeight(this) + "");
  }

  @Override
  public void onCreate() {
    // The base Application setup has to run before anything else uses this instance.
    super.onCreate();
    // Assigned first, because getContext and initJPush read this field during the steps below.
    context = getApplicationContext();
    com.dratalia.ebike.weex.Utils.ContextManager.getInstance().init(this);
    initWeex();
    // JPush starts last, after the Weex setup; it only needs the context assigned above.
    initJPush();
  }
}
