/*
 * Maps a day count to a price through fixed tiers, rising as day minus six beyond twelve days.
 */
package com.dalvinia.travel.util;

/**
 * 更新运费：按天数计算价格
 */

public class CalculatePrice {
	public static int getPrice(int day){
		int price;
		if(day==0){
			price=0;
		}
		else if(day==1){
			price=1;
		}
		else if(1<day&&day<=3){
			price=2;
		}else if(3<day&&day<=5){
			price=3;
		}else if(5<day&&day<=8){
			price=4;
		}else if(8<day&&day<=12){
			price=6;
		}else{
			price=day-6;
		}
		return price;
	}
}
