/*
 * Records feedback messages that may carry images. saveMutil uploads each non-empty file through
 * QiNiuImgUpload into a year/month/day folder, appends an HTML link per uploaded image to the
 * text, and inserts one OnlineResponse row. The other methods save, list, fetch or page those rows
 * through MysqlDao and OnlineResponseMapper.
 */
package com.cf88.service.mis.impl;

import com.cf88.mapper.mis.OnlineResponseMapper;
import com.cf88.model.mysql.mis.po.OnlineResponse;
import com.cf88.model.mysql.mis.vo.Page;
import com.cf88.service.base.MysqlDao;
import com.cf88.util.GlobalParamUtil;
import com.cf88.util.data.upload.QiNiuImgUpload;
import com.qiniu.http.Response;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class OnlineResponseService extends MysqlDao<OnlineResponse> {

	@Autowired
	private OnlineResponseMapper onlineResponseMapper;
	
	@Autowired 
	CustomerSerivce customerSerivce;
	
	public OnlineResponse saveMsg(OnlineResponse onlineResponse){
		onlineResponse.setCreatedDate(System.currentTimeMillis());
		insert(onlineResponse);
		return onlineResponse;
	}
	
	public List<Map<?, ?>> searchResponse(OnlineResponse form){
		// The form is ignored, and getByParm is given a null filter.
		return getByParm(null);
	}
	
	public Object searchResponseByID(long id){
		return getById(id);
	}
	
	public Page<OnlineResponse> queryPage(OnlineResponse onlineResponse , final int start, final int length){
    	Page<OnlineResponse> result=new Page<OnlineResponse>();
        
        List<OnlineResponse> list = onlineResponseMapper.queryPage(onlineResponse , start, length);
        int count = onlineResponseMapper.selectCount(onlineResponse);
        
		result.setData(list);
        result.setStart(GlobalParamUtil.getStart());
		result.setLength(GlobalParamUtil.getLength());
		result.setRecordsTotal(count);
		result.setRecordsFiltered(count);
		return result;
    }

	public String saveMutil(MultipartFile[] files,String content,String phone,String loginname,HttpServletRequest request) {
		// Null text becomes empty so the later join and blank checks can run on it.
		content = (content==null?"":content.trim());
		if(files != null && files.length > 0){
			// The upload target depends on isOnline, which reads the request's server name.
			QiNiuImgUpload upload=new QiNiuImgUpload(isOnline(request));
			Calendar calendar = Calendar.getInstance();
			// Calendar months start at 0, hence the +1. The parts are not zero padded, so the
			// third month gives "3" rather than "03".
			String path = calendar.get(Calendar.YEAR) + "/" + (calendar.get(Calendar.MONTH)+1)+ "/" + calendar.get(Calendar.DAY_OF_MONTH) + "/";
			try {
				String imgs = upload(files, upload, path);
				// A blank result means at least one file had data but none of them uploaded with
				// status 200.
				if(StringUtils.isBlank(imgs))
					return "上传图片失败";
				//所有文件均为空时不拼接占位标记
				content = "noimg".equals(imgs) ? content : (content + imgs).trim();
				if("noimg".equals(content))
					return "没有提交图片或内容";
			} catch (IOException e) {
				// On an IOException only the message is logged. The text without links is still
				// saved if it is not blank.
				log.error(e.getMessage());
			}
		}
		
		if (StringUtils.isBlank(content)){
			return "没有提交图片或内容";
		}
		
		int row = insert(getOnline(loginname,content,phone));
		// Returns null on success and a message otherwise, so callers test for null.
		return row > 0 ? null : "操作失败";
	}

	//是否为线上环境
	private  boolean isOnline(HttpServletRequest request) {
		String serverName=request.getServerName();
		// True only for server names that start with this prefix.
		if(serverName.startsWith("mis.example"))
			return true;
		return false;
	}
	
	private  OnlineResponse getOnline(String loginname,String content,String phone){
		OnlineResponse onlineResponse=new OnlineResponse();
		onlineResponse.setContent(content);
		onlineResponse.setCreatedDate(System.currentTimeMillis());
		onlineResponse.setLoginname(loginname);
		onlineResponse.setPhone(phone);
		return onlineResponse;
	}
	
	
	private String upload(MultipartFile[] files,QiNiuImgUpload upload,String path) throws  IOException{
		StringBuffer sb = new StringBuffer() ;
		int emptyCount = 0;
		for(int i=0;i<files.length;i++){
			MultipartFile file = files[i];
			// Empty parts are counted and skipped. "noimg" is returned only when every part is
			// empty.
			if(file.getSize() <= 0){
				emptyCount++;
				continue;
			}
			
			// 重命名图片
    	    Random r = new Random();
    	    // The stored name is the upload time in milliseconds, an underscore and a random 0 to
    	    // 999, and always ends in .jpg.
    	    String fileName = System.currentTimeMillis() + "_" + r.nextInt(1000) + ".jpg";
    		fileName = path + fileName;
    		Response response = upload.upload(file.getBytes(),fileName);
			// A failed upload is skipped with no link and no count.
			if (response.statusCode != 200){
				continue;
			}
				
			String imgFile = upload.getUrl() + fileName;
			// The link label uses the array index, which counts skipped parts. If files[0] is
			// empty and files[1] uploads, the only link reads 图_1.
			sb.append("<br><a target=\"_blanck\" href=\"").append(imgFile).append("\">").append("点击查看详情（图_" + i ).append("）</a>").append("");
		}
		if(emptyCount == files.length){
			return "noimg";
		}
		return sb.toString();
	}
	

}
