package com.cf88.mapper.mis;

import com.cf88.model.mysql.mis.po.Question;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Options;

/**
 * Questionnaire answers (cf_question).
 */
public interface QuestionMapper {

    /** Inserts one answer (JSON text and time); returns the rows inserted. */
    @Insert("INSERT INTO cf_question (questionInfo, ctime) VALUES (#{questionInfo}, #{ctime})")
    @Options(useGeneratedKeys = true, keyProperty = "id")
    int save(Question question);
}
