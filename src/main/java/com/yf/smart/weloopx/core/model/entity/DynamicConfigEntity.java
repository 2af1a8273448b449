/*
 * Holds tunable settings for running, syncing and step comparison, each as a pair of per-platform
 * integers, plus a version string and an ad entry. Every OSBean field starts with a built-in
 * default in both slots, so a config with nothing set still answers every OSBean getter.
 * getVersion and getIsShowNeogd return null until set. Getters hand out the stored OSBean itself,
 * so calling setIos or setAndroid on the result changes this config.
 */
package com.yf.smart.weloopx.core.model.entity;

import com.yf.smart.weloopx.core.model.entity.base.IsGson;

public class DynamicConfigEntity extends IsGson{
        /**
         * Has no default and stays null until setVersion runs.
         */
        String version;

        /**
         * 连接设备跑步时，设备未连接的运动数据上传时间间隔:秒
         */
        OSBean ridingConnInterval = new OSBean(10);

        /**
         * 连接设备跑步，设备未连接时的超时时间:秒
         */
        OSBean ridingConnTimeout = new OSBean(600);

        /**
         *连接设备跑步，每用多少个定位就计算下速度
         */
        OSBean ridingCalcSpeedLoctionCount = new OSBean(6);

        /**
         *app打开时非跑步状态下的原始数据自动上传时间间隔，单位：秒
         */
        OSBean appUpAutoSyncOriDataTimebreak = new OSBean(1800);

        /**
         *本地后台计步计算的步数和设备返回的步数在此阈值内，认为是一致的
         */
        OSBean backStep2DeviceStandard = new OSBean(500);

        /**
         *该时间内没有GPS定位的回调，就主动弹出错误提示，时间单位：秒
         */
        OSBean ridingNoLocationTimeout = new OSBean(30);
        /**
         *跑步提前 N分钟日出日落
         */
        OSBean nightTimeOfRunRiseSetEary = new OSBean(30);
        /**
         *是否启用高斯滤波
         */
        OSBean isUseGaussianFilter = new OSBean(1);
        /**
         * Defaults to 2 on both platforms, while isUseGaussianFilter above defaults to 1. Both are
         * plain ints, so any value supplied later is kept without a range check.
         */
        OSBean isShowPoseType = new OSBean(2);
        /**
         * 是否显示广告
         */
        NeoAdEntity isShowNeogd;

        public OSBean getIsShowPoseType() {
            return isShowPoseType;
        }

        public void setIsShowPoseType(OSBean isShowPoseType) {
            this.isShowPoseType = isShowPoseType;
        }

        public OSBean getIsUseGaussianFilter() {
            return isUseGaussianFilter;
        }

        public void setIsUseGaussianFilter(OSBean isUseGaussianFilter) {
            this.isUseGaussianFilter = isUseGaussianFilter;
        }

        public OSBean getNightTimeOfRunRiseSetEary() {
            return nightTimeOfRunRiseSetEary;
        }

        public void setNightTimeOfRunRiseSetEary(OSBean nightTimeOfRunRiseSetEary) {
            this.nightTimeOfRunRiseSetEary = nightTimeOfRunRiseSetEary;
        }

        public OSBean getRidingCalcSpeedLoctionCount() {
            return ridingCalcSpeedLoctionCount;
        }

        public void setRidingCalcSpeedLoctionCount(OSBean ridingCalcSpeedLoctionCount) {
            this.ridingCalcSpeedLoctionCount = ridingCalcSpeedLoctionCount;
        }

        public OSBean getAppUpAutoSyncOriDataTimebreak() {
            return appUpAutoSyncOriDataTimebreak;
        }

        public void setAppUpAutoSyncOriDataTimebreak(OSBean appUpAutoSyncOriDataTimebreak) {
            this.appUpAutoSyncOriDataTimebreak = appUpAutoSyncOriDataTimebreak;
        }

        public OSBean getBackStep2DeviceStandard() {
            return backStep2DeviceStandard;
        }

        public void setBackStep2DeviceStandard(OSBean backStep2DeviceStandard) {
            this.backStep2DeviceStandard = backStep2DeviceStandard;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public OSBean getRidingConnInterval() {
            return ridingConnInterval;
        }

        public void setRidingConnInterval(OSBean ridingConnInterval) {
            this.ridingConnInterval = ridingConnInterval;
        }

        public OSBean getRidingConnTimeout() {
            return ridingConnTimeout;
        }

        public void setRidingConnTimeout(OSBean ridingConnTimeout) {
            this.ridingConnTimeout = ridingConnTimeout;
        }

        public OSBean getRidingNoLocationTimeout() {
            return ridingNoLocationTimeout;
        }

        public void setRidingNoLocationTimeout(OSBean ridingNoLocationTimeout) {
            this.ridingNoLocationTimeout = ridingNoLocationTimeout;
        }

        public NeoAdEntity getIsShowNeogd() {
            return isShowNeogd;
        }

        public void setIsShowNeogd(NeoAdEntity isShowNeogd) {
            this.isShowNeogd = isShowNeogd;
        }

        /**
         * This is an inner, non-static class, so every OSBean is tied to an enclosing
         * DynamicConfigEntity instance. Here each one is created by the field initializers, which
         * run as part of constructing each config.
         */
        public class OSBean extends IsGson{
            int ios;
            int android;
            /**
             * Copies one value into both platform slots. For example, new OSBean(600) gives ios =
             * 600 and android = 600; setIos or setAndroid can later make them differ.
             */
            public OSBean(int time) {
                this.ios = time;
                this.android = time;
            }

            /**
             * Returns the iOS slot, which the constructor set to the same default as the Android
             * slot.
             */
            public int getIos() {
                return ios;
            }

            public void setIos(int ios) {
                this.ios = ios;
            }

            public int getAndroid() {
                return android;
            }

            /**
             * Changes only the Android slot; the iOS slot keeps its value.
             */
            public void setAndroid(int android) {
                this.android = android;
            }
        }
}
