/*
 * Builds one location client and listener in static fields and starts the client with the first
 * instance. The latest address parts are kept in a shared map. Each location result is logged as a
 * text built from its locType, and then addr, country, province and city are written to the map.
 * getLocal hands out that same map, and start and stop act on the shared client.
 */
package com.gallalio.zuoke.wencheka.api;

import android.content.Context;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Location {
    /**
     * Static, so every instance shares one client, listener, option set and result map; only the
     * first construction creates them.
     */
    private static LocationClient mLocationClient = null;
    private static MyLocationListener mMyLocationListener = null;
    private static LocationClientOption option = null;
    private static Map<String, String> local = null;
    /**
     * Read only when the options are first built, so only the first instance's settings reach the
     * client.
     */
    private LocationClientOption.LocationMode locationMode = LocationClientOption.LocationMode.Hight_Accuracy;
    private String coorType = "gcj02";
    private int span = 1000;

    public Location(Context context){
        if (local == null) {
            local = new HashMap<String, String>();
        }
        if (mLocationClient == null){
            mLocationClient = new LocationClient(context);
        }
        if (mMyLocationListener == null){
            mMyLocationListener = new MyLocationListener();
        }

        // Runs on every construction, registering the same listener object with the client again.
        mLocationClient.registerLocationListener(mMyLocationListener);
        // The client is configured and started only when the options are first built; later
        // instances reuse it.
        if (option == null) {
            option = new LocationClientOption();
            option.setLocationMode(locationMode);//设置定位模式
            option.setCoorType(coorType);//返回的定位结果坐标系 gcj02
            option.setScanSpan(span);//设置发起定位请求的间隔时间 ms
            option.setIsNeedAddress(true);//返回的定位结果包含地址信息
            option.setOpenGps(true);//使用gps
            option.setLocationNotify(true);//可选 设置是否当GPS有效时按照1s/1次频率输出GPS结果
            option.setIgnoreKillProcess(true);
            option.setEnableSimulateGps(false);
            //可选 设置是否需要过滤GPS仿真结果 默认需要
            option.setIsNeedLocationDescribe(true);//可选 是否需要地址描述
            option.setIsNeedLocationPoiList(true);//可选 是否需要poi结果
            mLocationClient.setLocOption(option);
            mLocationClient.start();
        }
    }

    public class MyLocationListener implements BDLocationListener {
        public void onReceiveLocation(BDLocation location) {
            StringBuffer sb = new StringBuffer();
            String addr = null;
            String country = null;
            String province = null;
            String city = null;
            // GPS and network results record the address parts; the other types only add a
            // description and leave them null.
            if (location.getLocType() == BDLocation.TypeGpsLocation) {
                addr = location.getAddrStr();
                sb.append("\naddr : ");
                sb.append(addr);
                country = location.getCountry();
                sb.append("\ncountry: ");
                sb.append(country);
                province = location.getProvince();
                sb.append("\nprovince: ");
                sb.append(province);
                city = location.getCity();
                sb.append("\ncity: ");
                sb.append(city);
                sb.append("\ndescribe : ");
                sb.append("gps定位成功");
            } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                addr = location.getAddrStr();
                sb.append("\naddr : ");
                sb.append(addr);
                country = location.getCountry();
                sb.append("\ncountry: ");
                sb.append(country);
                province = location.getProvince();
                sb.append("\nprovince: ");
                sb.append(province);
                city = location.getCity();
                sb.append("\ncity: ");
                sb.append(city);
                sb.append("\ndescribe : ");
                sb.append("网络定位成功");
            } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
                sb.append("\ndescribe : ");
                sb.append("离线定位成功，离线定位结果也是有效的");
            } else if (location.getLocType() == BDLocation.TypeServerError) {
                sb.append("\ndescribe : ");
                sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
            } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
                sb.append("\ndescribe : ");
                sb.append("网络不同导致定位失败，请检查网络是否通畅");
            } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                sb.append("\ndescribe : ");
                sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
            }
            sb.append("\nlocationdescribe : ");
            sb.append(location.getLocationDescribe());// 位置语义化信息
            List<Poi> list = location.getPoiList();// POI信息
            if (list != null) {
                sb.append("\npoilist size = : ");
                sb.append(list.size());
                for (Poi p : list) {
                    sb.append("\npoi= : ");
                    sb.append(p.getId() + " " + p.getName() + " " + p.getRank());
                }
            }
            Log.i("BaiduLocationApiDem", sb.toString());
            // Written for every result, so a result type without address data overwrites earlier
            // values with null.
            local.put("addr", addr);
            local.put("country", country);
            local.put("province", province);
            local.put("city", city);
        }
    }

    /**
     * Returns the shared map itself, which is empty until the first location result arrives.
     */
    public Map<String, String> getLocal() {
        return local;
    }

    public void start() {
        mLocationClient.start();
    }

    public void stop() {
        mLocationClient.stop();
    }
}
