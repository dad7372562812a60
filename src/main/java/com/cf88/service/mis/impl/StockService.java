/*
 * Builds a fixed list of trading symbols with every ratio set to 0.5 and a display name looked up
 * through SymbolUtils. Symbols from stocks get type 0, while each typedSymbols entry carries its
 * own type after an underscore.
 */
package com.cf88.service.mis.impl;

import com.cf88.model.mysql.mis.vo.SymbolStock;
import com.cf88.util.data.SymbolUtils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class StockService {
	private static String stocks = "AUDUSD,USDJPY,EURUSD,GBPUSD,NZDUSD,USDCAD,USDCHF,AUDJPY,AUDNZD,CADJPY,EURAUD,EURCHF,EURGBP,EURJPY,GBPAUD,GBPCHF,GBPJPY,NZDJPY,USDCNH,HKDCNH,XAUUSD,XAGUSD";
	//格式：品种_类型
	private static String typedSymbols = "SP500_0,DJ30_0,Tech100_0,JPN225_0,CHINA300_0,HK50_0,USOil_1,UKOil_1";
	
	/**
	 * New objects are built on each call, with the stocks symbols first in listed order, then the
	 * typed ones.
	 */
	public List<SymbolStock> getStocks(){
		String[] split = stocks.split(",");
		List<SymbolStock> list = new ArrayList<SymbolStock>();
		for(String s:split){
			SymbolStock ss = new SymbolStock();
			ss.setSymbol(s);
			ss.setType(0);
			ss.setSellRatios(0.5);
			ss.setBuyRatios(0.5);
			ss.setReliableRatios(0.5);
			ss.setRecSellRatios(0.5);
			ss.setRecBuyRatios(0.5);
			ss.setName(SymbolUtils.getSymbolName(s));
			list.add(ss);
		}
		
		String[] split2 = typedSymbols.split(",");
		for(String s:split2){
			SymbolStock ss = new SymbolStock();
			// For example "USOil_1" gives symbol "USOil" and type 1, and the name lookup uses the
			// symbol without the suffix.
			ss.setSymbol(s.split("_")[0]);
			ss.setType(Integer.parseInt(s.split("_")[1]));
			ss.setSellRatios(0.5);
			ss.setBuyRatios(0.5);
			ss.setReliableRatios(0.5);
			ss.setRecSellRatios(0.5);
			ss.setRecBuyRatios(0.5);
			ss.setName(SymbolUtils.getSymbolName(ss.getSymbol()));
			list.add(ss);
		}
		return list;
	}
	
}
