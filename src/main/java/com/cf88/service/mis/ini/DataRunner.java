/*
 * Runs the background sync work of the service on a fixed pool of ten threads. runner submits
 * eight endless loops and the MQ worker and news-flash sync. Each loop step checks
 * StaticConfigData.iCanDone with its own key before doing any work. It then sleeps for a length
 * that depends on whether work was found or an exception was caught. Exceptions are logged and the
 * loop carries on.
 */
package com.cf88.service.mis.ini;

import com.cf88.model.StaticConfigData;
import com.cf88.service.base.BaseService;
import com.cf88.service.m.impl.NewsFlashService;
import com.cf88.service.base.SynDataService;
import com.cf88.service.mis.api.PublicApiService;
import com.cf88.service.mis.impl.BiAppLogService;
import com.cf88.service.mis.impl.CustomerSerivce;
import com.cf88.service.mis.impl.TradeLogsService;
import com.cf88.service.mis.impl.UserLoginLogService;
import com.cf88.service.mis.impl.mq.MqWorkerService;
import com.cf88.service.mis.increment.TracterActiveUserService;
import com.cf88.service.mis.postgre.AcountInfoService;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DataRunner extends BaseService {

	@Autowired
	TradeLogsService tradeLogsService;

	@Autowired
	CustomerSerivce customerSerivce;

	@Autowired
	AcountInfoService acountInfoService;

	@Autowired
	PublicApiService publicApiService;


	@Autowired
	BiAppLogService biAppLogService;

	@Autowired
	UserLoginLogService userLoginLogService;


	@Autowired
	TracterActiveUserService tracterActiveUserService;


	@Autowired
	MqWorkerService mqWorkerService;

	@Autowired
	NewsFlashService newsFlashService;


	/**
	 * The pool is static, so every DataRunner instance shares it; init creates it.
	 */
	static ThreadPoolExecutor executorService = null;


	/**
	 * Only the first call creates the pool; later calls keep it.
	 */
	public void init() {
		if (executorService == null) {
			// runner submits ten endless tasks, so each takes one of the ten threads. Any
			// further task would wait in the queue forever.
			executorService = (ThreadPoolExecutor) Executors.newFixedThreadPool(10);
		}
	}


	/**
	 * Logs the pool's active threads, scheduled tasks and completed tasks. It needs init or runner
	 * to have run first, because executorService starts out null.
	 */
	public void getExecutor() {
		JSONObject json = new JSONObject();
		json.put("act", executorService.getActiveCount());
		json.put("count", executorService.getTaskCount());
		json.put("completed", executorService.getCompletedTaskCount());
		log.info("Executor=>{}",json.toString());
	}



	public void runner() {
		init();
		// One instance serves the three SynDataService loops; it keeps no fields of its own.
		DoneWithImpl doneWithImpl = new DoneWithImpl();

		/**
		 * 同步交易用户信息
		 *
		 */
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				while (true) {
					doneWithImpl.sysData(customerSerivce, "syn_customer_info");
				}
			}
		});

		/*
		 * 交易账户信息
		 */
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				while (true) {
					doneWithImpl.sysData(acountInfoService, "syn_customer_active");
				}
			}
		});

		/*
		 * 交易记录
		 */
		executorService.execute(new Runnable() {

			@Override
			public void run() {
				while (true) {
					doneWithImpl.sysData(tradeLogsService, "syn_customer_trade");
				}
			}
		});

		/*
		 * 返佣交易记录
		 */
		executorService.execute(new Runnable() {

			@Override
			public void run() {
				while (true) {
					synRebateTradeLog();
				}
			}
		});


		/*
		 * 集市信息
		 */
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				while (true) {
					synMarketData();
				}
			}
		});


		/**
		 * bi app
		 */
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				while (true) {
					synBiAppLogData();
				}
			}
		});


		/**
		 * user login log
		 */
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				while (true) {
					synUserLoginLogData();
				}
			}
		});


		/**
		 * sms 不活跃用户通知
		 */
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				while (true) {
					smsActiveUser();
				}
			}
		});

		executorService.execute(mqWorkerService::dealwith);
		executorService.execute(newsFlashService::synData);
	}


	/**
	 * 同步 返佣数据
	 */
	protected void synRebateTradeLog() {
		// When the gate is closed or nothing was synced, the task waits 60 seconds. When rows were
		// synced it returns at once, so the next batch starts straight away.
		int total = 0;
		try {
			if (StaticConfigData.iCanDone(1, "syn_synRebateTradeLog_data")) {
				total = tradeLogsService.synRebeate();
			}
			if (total <= 0)
				sleep(60000);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			sleep(60000);
		}
	}



	private void smsActiveUser() {
		try {
			// The sleep comes before the gate check. So the first pass runs five hours after
			// startup, and after an exception the next attempt waits another five hours.
			sleep(5 * 60 * 60 * 1000); // 每隔5小时执行一次
			if (StaticConfigData.iCanDone(2, "syn_smsactiveuser_data"))
				tracterActiveUserService.scheduled(0);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}


	/**
	 * Runs every 59 seconds whatever the save result is.
	 */
	private void synUserLoginLogData() {
		try {
			if (StaticConfigData.iCanDone(1, "syn_userloginlog_data")) {
				userLoginLogService.save();
			}
			sleep(1000 * 59);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			sleep(1000 * 59);
		}
	}


	private void synBiAppLogData() {
		try {
			int total = 0;
			if (StaticConfigData.iCanDone(1, "syn_biapplog_data")) {
				total = biAppLogService.save();
			}
			// Waits 60 seconds when nothing was saved and 3 seconds after saving rows, so a
			// backlog drains quickly.
			if (total <= 0)
				sleep(1000 * 60);
			else
				sleep(3000);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			sleep(1000 * 60);
		}
	}


	private void synMarketData() {
		try {
			// This gate takes type 0 and no key. A refresh is tried every 13 seconds, or after 60
			// seconds following a failure.
			if (StaticConfigData.iCanDone(0, null)) {
				publicApiService.cacheMarketPriceCF(true);
			}
			sleep(1000 * 13);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			sleep(1000 * 60);
		}
	}


	/**
	 * Exits the whole JVM with status 0. This ends the pool threads, which otherwise never stop.
	 */
	public void stop() {
		System.exit(0);
	}

	/**
	 * An interrupt is logged and the sleep returns early, so the calling loop keeps going instead
	 * of ending.
	 */
	private void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			log.info("Thread.sleep=>{}", e.getMessage());
		}
	}

	class DoneWithImpl implements DoneWith {

		@Override
		public int sysData(SynDataService synDataService, String key) {
			int total = 0;
			try {
				if (StaticConfigData.iCanDone(1, key)) {
					total = synDataService.synData();
				}
				if (total <= 0)
					sleep(1000 * 180);
			} catch (Exception e) {
				log.error(e.toString(), e);
				sleep(1000 * 60);
			}
			return total;
		}
	}

	interface DoneWith {
		int sysData(SynDataService synDataService, String key);
	}

}
