package com.cf88.mapper.m;

import com.cf88.model.mysql.m.po.HXNews;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Options;
import org.apache.ibatis.annotations.Update;

/**
 * News copied from the CMS (cf_hx_news); no is the CMS id. ctime is the CMS time text, "0" when
 * the CMS gave none (stored as NULL).
 */
public interface KafakCMSMapper {

    /** Inserts one news row; returns the rows inserted. */
    @Insert("INSERT INTO cf_hx_news (no, title, content, status, visibility, share, source, language, division_id,"
            + " division_category_id, author, keyword, publishedUser, tag, ctime)"
            + " VALUES (#{no}, #{title}, #{content}, #{status}, #{visibility}, #{share}, #{source}, #{language},"
            + " #{division_id}, #{division_category_id}, #{author}, #{keyword}, #{publishedUser}, #{tag}, NULLIF(#{ctime}, '0'))")
    @Options(useGeneratedKeys = true, keyProperty = "id")
    int saveNews(HXNews news);

    /**
     * Updates the news with this no from a CMS update: title, content, keyword, tag, status,
     * visibility, author and ctime (when given), and the category when the tags gave one (0 or
     * more). Returns the rows changed.
     */
    @Update({"<script>",
            "UPDATE cf_hx_news SET title = #{title}, content = #{content}, keyword = #{keyword}, tag = #{tag},",
            " status = #{status}, visibility = #{visibility}, author = #{author}",
            "<if test='ctime != null and ctime != \"\" and ctime != \"0\"'>, ctime = #{ctime}</if>",
            "<if test='division_category_id != null and division_category_id >= 0'>, division_category_id = #{division_category_id}</if>",
            " WHERE no = #{no}",
            "</script>"})
    int updateNews(HXNews news);
}
