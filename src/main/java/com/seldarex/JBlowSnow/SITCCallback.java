package com.seldarex.JBlowSnow;

public class SITCCallback {
	public SITcpClient mp_main;
	/**
	 * 对端呼入事件
	 * @param m1 消息信封（输入参数）
	 * @param merr 返回码（输出参数）
	 * @return 回报消息信封（返回）
	 */
	public SIMsg1 call(SIMsg1 m1,IntegerHolder merr){
		merr.value = -100;
		return null;
	}
	/**
	 * 对端纯消息呼入事件
	 * @param c1 消息信封（输入参数）
	 * @return 返回码（返回）
	 */
	public int call(SIBuffer c1){
		System.out.println("be call");
		return -100;
	}
	/**
	 * 状态通知
	 * @param i1 状态值
	 */
	public SIMsg1 state_notify(int i1){
		System.out.println("state notify");
		try {
			Thread.sleep(10000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		return null;
	}
}
