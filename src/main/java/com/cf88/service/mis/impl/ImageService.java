package com.cf88.service.mis.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class ImageService {

	private static final Logger log = LogManager.getLogger(ImageService.class);
	
	public Map<String, Object> saveImage(MultipartFile file,String realPath){
		Map<String, Object> res = new HashMap<>();
		try {
			String originalName = file.getOriginalFilename();
			// 只保留文件名部分，防止路径穿越
			String safeName = originalName == null ? null : new File(originalName).getName();
			// 只接受图片扩展名，其他类型（页面、脚本等）不保存
			if (safeName == null || !safeName.toLowerCase().matches(".*\\.(jpg|jpeg|png|gif|bmp)")) {
				return res;
			}
			// A millisecond timestamp prefix keeps uploads with the same name apart, e.g.
			// 1700000000000a.jpg.
			File savedFile = new File(realPath+"/tmp/"+System.currentTimeMillis()+safeName);
			file.transferTo(savedFile);
			res.put("name", savedFile.getName());
			// The "originalName" entry holds the stored name, the same as "name", not originalName.
			res.put("originalName", savedFile.getName());
			res.put("size", file.getSize());
			res.put("state", "SUCCESS");
			res.put("type", ".jpg");
			res.put("url", "/public/image/getImage?imgId=" + savedFile.getName());
		} catch (Exception e) {
			log.error("上传失败",e);
		}
		// On failure, or for a name without an image extension, the map comes back empty, with no
		// "state" entry.
		return res;
	}
	
	public byte[] getImage(String realPath, String fileName) {
	        FileInputStream in = null;
	        try {
	            // 只保留文件名部分，防止路径穿越
	            String safeName = fileName == null ? null : new File(fileName).getName();
	            String path = realPath+"/tmp/" + safeName;
	            File file = new File(path);
	            // A missing or unreadable file yields null, not an exception.
	            if (!file.exists() || !file.canRead()) {
	                return null;
	            }
	            in = new FileInputStream(file);
	            // The whole file is loaded into memory, and its length is cast to int.
	            byte[] data = new byte[(int) file.length()];
	            in.read(data);
	            return data;
	        } catch (Exception e) {
	        	log.error("获取图片失败", e);
	        }finally {
	            if (in != null) {
	                try {
	                    in.close();
	                } catch (IOException e) {
	                    e.printStackTrace();
	                }
	            }
	        }
	        return null;
	    }
}
