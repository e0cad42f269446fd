/*
 * Sends user text to DoubaoService with a fixed Chinese instruction and turns the model's reply
 * into a result code or a short value. getAnswer checks whether an answer relates to its question,
 * severity classifies answers to question ids 6 and 8, and getReport returns a short summary of
 * the posted text. Each endpoint makes one drawConclusion call, with the content first and the
 * instruction second.
 */
package cn.draravik.controller;

import cn.draravik.entity.vo.QuestionAnswerVO;
import cn.draravik.entity.vo.ResultData;
import cn.draravik.entity.vo.SeverityVO;
import cn.draravik.exception.ServiceException;
import cn.draravik.service.DoubaoService;

import java.util.Objects;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 使用豆包 AI 进行判断
 **/
@RestController
@RequestMapping("/mobileApp/doubao")
public class DoubaoAIController {

    private static final Logger log = LoggerFactory.getLogger(DoubaoAIController.class);

    @Resource
    private DoubaoService doubaoService;

    @PostMapping("/getAnswer")
    public ResultData getAnswer(@RequestBody QuestionAnswerVO vo) {
        log.info("进入getAnswer接口，AI判断回答---------------");
        // 使用 String.format() 方法
        String input1 = String.format("问题：%s？回答：%s", vo.getQuestion(), vo.getAnswer());
        // The instruction asks for exactly 【相干】 (related) or 【不相干】 (unrelated) and nothing else.
        String input2 = "请判断：回答和问题是否相干？只需要回答【相干】或【不相干】，不要多余文字。";
        String result = doubaoService.drawConclusion(input1, input2);
        ResultData data = new ResultData();
        // Only an exact 【相干】, brackets included, gives the success code; any other reply,
        // including one with extra words, gives 300.
        if ("【相干】".equals(result)) {
            data.setCode(ResultData.SUCCESS_CODE);
        } else {
            data.setCode(300);
        }
        return data;
    }

    @PostMapping("/severity")
    public ResultData<String> severity(@RequestBody SeverityVO vo) {
        if (Objects.isNull(vo)) throw new ServiceException("requestBody cannot empty");
        // Only ids 6 and 8 have prompts, so other ids are rejected before any model call.
        if (vo.getId() != 6 && vo.getId() != 8) throw new ServiceException("无效ID");
        ResultData<String> data = new ResultData();
        data.setCode(ResultData.SUCCESS_CODE);
        //时间问题
        if (vo.getId() == 6) {
            // For id 6 the model is asked whether the time in the answer is one month or less.
            String input2 = "请判断：回答内容包含的时间是否小于或等于一个月？只需要回答【yes】或【no】，不要多余文字";
            String input1 = String.format("回答内容：%s", vo.getAnswer());
            String answer = doubaoService.drawConclusion(input1, input2);
            log.info("ai回复：{}", answer);
            // A reply containing "yes" anywhere maps to "000", and every other reply maps to
            // "111".
            if (answer.contains("yes")) {
                data.setData("000");
            } else {
                data.setData("111");
            }
            return data;
        } else if (vo.getId() == 8) { //疼痛问题
            // For id 8 the model is asked whether the described pain is mild or lighter, and the
            // reply is mapped the same way.
            String input2 = "假设回复内容是患者回复疼痛程度情况的，请判断：回复内容的疼痛程度是否是轻度或者比轻度更轻？只需要回答【yes】或【no】，不要多余文字";
            String input1 = String.format("回复内容：%s", vo.getAnswer());
            String answer = doubaoService.drawConclusion(input1, input2);
            log.info("豆包返回：{}", answer);
            if (answer.contains("yes")) {
                data.setData("000");
            } else {
                data.setData("111");
            }
            return data;
        }
        throw new ServiceException("系统异常");
    }


    @PostMapping("/getReport")
    public ResultData<String> getReport(@RequestBody String text) {
        // The whole raw request body is the content, and the model is asked to summarize it as
        // briefly as possible.
        String input2 = "请你将上述这句话用尽可能简洁的文字总结出来";
        String conclusion = doubaoService.drawConclusion(text, input2);
        ResultData<String> data = new ResultData<>();
        data.setCode(ResultData.SUCCESS_CODE);
        data.setData(conclusion);
        return  data;
    }

}
