/*
 * Listens to the accelerometer through one application-wide instance. When
 * SlideApplication.isAcceptShake accepts a reading, it calls the current OnShakeListener and then
 * vibrates for 200 ms. The constructor starts listening; setOnShakeListener starts sensor delivery
 * for a listener and stops it for null.
 */
package com.altavex.slide.home.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;

import com.altavex.slide.SlideApplication;

public class ShakeSensor implements SensorEventListener{
	private Context context;
	// 定义传感器管理器
	private SensorManager sensorManager;
	// 定义传感器
	private Sensor accelerometerSensor;
	/**
	 * One instance for the process, created on the first getShakeSensor call.
	 */
	private static ShakeSensor sensor;
	public static ShakeSensor getShakeSensor(Context context){
		// The application's Context is kept for the life of the singleton, so no screen is held.
		if (sensor==null) {
			sensor=new ShakeSensor(context.getApplicationContext());
		}
		return sensor;
	}
	/**
	 * 构造函数，对变量进行初始化操作
	 * 
	 * @param context
	 */
	private ShakeSensor(Context context) {
		this.context = context;
		// 获取传感器管理器的实例
		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		// 获取加速度传感器
		accelerometerSensor = sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// 为传感器管理器注册监听器
		sensorManager.registerListener(this, accelerometerSensor,
				SensorManager.SENSOR_DELAY_FASTEST);

	}

	private OnShakeListener onShakeListener;

	public void setOnShakeListener(OnShakeListener onShakeListener) {
		this.onShakeListener = onShakeListener;
		// the accelerometer is read only while a screen listens for shakes
		if (onShakeListener == null) {
			sensorManager.unregisterListener(this);
		} else {
			sensorManager.registerListener(this, accelerometerSensor,
					SensorManager.SENSOR_DELAY_FASTEST);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// 读取传感器数据
		boolean flag = SlideApplication.isAcceptShake(event, context);
		// Whether a reading counts as a shake is decided entirely by
		// SlideApplication.isAcceptShake.
		if (flag) {
			if (onShakeListener != null) {
				onShakeListener.onShake();
				// 获取震动的系统服务
				Vibrator vibrator = (Vibrator) context
						.getSystemService(Context.VIBRATOR_SERVICE);
				// The vibration comes only after a listener has handled the shake; the argument is
				// in milliseconds.
				vibrator.vibrate(200);
			}
		}

	}

	/**
	 * 摇一摇监听器
	 * 
	 */
	public interface OnShakeListener {
		public void onShake();
	}

}
