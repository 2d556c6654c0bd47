package com.caltenex.ble.conn.listener;

import com.caltenex.ble.conn.type.CRPRemoteControlType;

/**
 * 获取远程控制控制方式和状态及类型状态的监听器。
 */
public interface CRPRemoteControlDetailsListener {

    /**
     * Values passed as controlMode in onRemoteControlDetails. The remoteControlType that is
     * reported belongs to whichever mode is given, touch or tap.
     */
    int  CONTROLL_MODE_TOUCH = 0;
    int  CONTROLL_MODE_TAP   = 1;

    /**
     * 手环支持的远程控制状态的控制方式；是否开启；控制方式对应的类型。
     *
     * @param controlMode 控制方式，{@link CRPRemoteControlDetailsListener#CONTROLL_MODE_TOUCH} 表示触摸；
     *                    {@link CRPRemoteControlDetailsListener#CONTROLL_MODE_TAP} 表示轻拍。
     * @param isOpen      状态；true 表示开启。
     * @param remoteControlType  类型。
     */
    void onRemoteControlDetails(int controlMode, boolean isOpen, CRPRemoteControlType remoteControlType);
}
