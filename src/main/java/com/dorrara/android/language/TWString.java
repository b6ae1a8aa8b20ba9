/*
 * Translates fixed English UI strings into Traditional Chinese through a static map that is filled
 * once when the class loads.
 */
package com.dorrara.android.language;

import java.util.HashMap;
import java.util.Map;

public class TWString
{
	static private Map<String, String> map = new HashMap<String, String>();
	static
	{
		map.put("Caution", "注意");
		map.put("Confirm", "確定");
		map.put("Cancel", "取消");
		map.put("Are you sure to logout?", "你確定要登出嗎？");
		map.put("All the data may be earse after logout!", "登出後遊戲資料可能被刪除！");
		
		map.put("Network Problem! Please try again later!", "網絡連接出錯，請稍後再試");
		
		map.put("Check unfinish transaction", "檢視未完成交易");
		map.put("MyCard PrePaid Card", "Mycard點數儲值");
		
		//支付名称
		map.put("MyCard Billing", "手機付費");
		map.put("MyCard Member", "Mycard會員扣點");
		
		map.put("Pay via:", "請選擇支付方法：");
		map.put("no payment method is supported", "沒有可用的支付方法");
		map.put("item not found", "沒有這個項目");
		map.put("Please Wait...", "請稍候...");
		
		map.put("Please select:", "請選擇以下商品：");
		map.put("select share method", "請選擇以下分享渠道！");
		map.put("UserId:", "你的用戶ID：");
		map.put("Customer Service", "客戶服務中心");
		
		map.put("We Chat", "微信");
		map.put("Weibo", "新浪微博");
		
		map.put("Exit Game?", "離開遊戲？");
		
		// payWays
		map.put("Gash Taiwan", "Gash 台灣");
		map.put("Gash Hong Kong", "Gash 香港");
		map.put("MOL", "MOL 馬來西亞");
	}
	
	public static String getValue(String key)
	{
		// Keys must match exactly, including case and punctuation. An unknown key comes back
		// unchanged, so getValue("OK") returns "OK". A null key returns null, because HashMap
		// allows null lookups.
		return map.get(key)!=null? map.get(key):key;
	}
	
	
}
