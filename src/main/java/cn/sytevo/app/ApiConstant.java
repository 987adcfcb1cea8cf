/*
 * Groups order codes. OrderStatus numbers payment states, with 0 meaning all. OrderRequired
 * numbers airport or hotel pickup, drop-off, or both. The inner classes are non-static, but their
 * compile-time constants are read through the class name.
 */
package cn.sytevo.app;

public class ApiConstant {
	/*
	 * 订单状态
	 */
	public class OrderStatus {
		public static final int ORDER_ALL = 0;//全部
		public static final int ORDER_UNPAID = 1;//待付款
		public static final int ORDER_PAID = 2;//已付款
		public static final int ORDER_FINISHED = 3;//已结束
		public static final int ORDER_REFUND = 4;//已退款
	}
	
	/*
	 * 订单类型
	 */
	public class OrderRequired {
		public static final int AIRPORT_PICKUP = 1;
		public static final int HOTEL_PICKUP = 2;
		public static final int AIRPORT_DROPOFF = 3;
		public static final int HOTEL_DROPOFF = 4;
		public static final int AIRPORT_PICKUP_DROPOFF = 5;
		public static final int HOTEL_PICKUP_DROPOFF = 6;
	}

}
