/*
 * Mobile endpoints for a golf intake flow. judgeOne asks DoubaoService whether an answer fits a
 * body part or a question, and saveCustInfo stores the customer's details. getReport turns a
 * stored customer and four answers into a model-written report and starts a background thread that
 * stores two random numbers on the logged-in user. evaluation lets the owner of an appointment
 * rate and comment on it and marks it commented.
 */
package cn.draravik.controller;

import cn.draravik.entity.po.Appointments;
import cn.draravik.entity.po.GolfCustInfo;
import cn.draravik.entity.po.MobileAppUser;
import cn.draravik.entity.po.MobileAppointments;
import cn.draravik.entity.vo.GrfReportVO;
import cn.draravik.entity.vo.GrfdialogueVO;
import cn.draravik.entity.vo.ResultData;
import cn.draravik.exception.ServiceException;
import cn.draravik.mapper.GolfCustInfoMapper;
import cn.draravik.mapper.MobileAppUserMapper;
import cn.draravik.mapper.MobileAppointmentsMapper;
import cn.draravik.service.DoubaoService;
import cn.draravik.utils.MobileAppSecurityUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 移动端请求接口
 **/
@RestController
@RequestMapping("/mobileApp/golf")
public class GolfController {

    private static final Logger log = LoggerFactory.getLogger(GolfController.class);

    @Resource
    private DoubaoService doubaoService;

    @Resource
    private GolfCustInfoMapper golfCustInfoMapper;

    @Resource
    private MobileAppUserMapper appUserMapper;

    @Resource
    private MobileAppointmentsMapper mobileAppointmentsMapper;

    @PostMapping("/judgeOne")
    public ResultData judgeOne(@Validated @RequestBody GrfdialogueVO vo) {
        ResultData data = new ResultData();
        // With no question, the answer is checked against the eight body parts in the prompt:
        // shoulder, waist, elbow, wrist, knee, hip, neck and ankle. Only an exact "是" (yes) reply
        // succeeds. Here the prompt is passed first and the answer second, the reverse of the
        // relevance branch.
        if (StringUtils.isBlank(vo.getQuestion())) {
            String input1 = "请判断下面的回答是否是肩部，腰部，肘部，手腕，膝关节，髋关节，颈部，踝关节有关这8个部位的内容,只需要回答是或不是。";
            String answer = doubaoService.drawConclusion(input1, vo.getAnswer());
            log.info(answer);
            System.out.println(String.format("【%s】", answer));
            if ("是".equals(answer)) {
                data.setCode(ResultData.SUCCESS_CODE);
            } else {
                data.setCode(300);
            }
        } else {

            // Codes "2" to "4" are swapped for their question text; any other value is used as the
            // question as sent.
            switch (vo.getQuestion()) {
                case "2":
                    vo.setQuestion("请问您肌肉发紧僵硬吗？");
                    break;
                case "3":
                    vo.setQuestion("请问您关节活动怎么样？");
                    break;
                case "4":
                    vo.setQuestion("请问您挥杆有没有不适症状？");
                    break;
            }

            //使用String.format()方法
            String input1 = String.format("问题：%s；回答：%s", vo.getQuestion(), vo.getAnswer());
            String input2 = "请判断：回答和问题是否相干？只需要回答相干或不相干，不要多余文字。";
            String answer = doubaoService.drawConclusion(input1, input2);
            // The relevance prompt asks for 相干 or 不相干 without brackets, so only the exact reply 相干
            // gives the success code and anything else gives 300.
            if ("相干".equals(answer)) {
                data.setCode(ResultData.SUCCESS_CODE);
            } else {
                data.setCode(300);
            }
        }
        return data;
    }

    @PostMapping("/saveCustInfo")
    public ResultData saveCustInfo(@Validated @RequestBody GolfCustInfo custInfo) {
        golfCustInfoMapper.insert(custInfo);
        // The returned id is read from the entity after the insert, so it relies on the mapper
        // filling in the generated key.
        return ResultData.success(custInfo.getId());
    }

    @PostMapping("/getReport")
    public ResultData<GrfReportVO> getReport(@RequestParam("id") Integer id, HttpServletRequest request,  @RequestBody GrfReportVO vo) {
        MobileAppUser currentUser = MobileAppSecurityUtil.getCurrentUser(request);
        GolfCustInfo golfCustInfo = golfCustInfoMapper.selectById(id);
        // Gender 0 shows as 女 (female), and every other value shows as 男 (male).
        String sex = golfCustInfo.getGender() == 0 ? "女" : "男";
        StringBuilder sb = new StringBuilder();
        // Labels and values are appended with no separators between fields, followed by the four
        // answers joined by commas.
        sb.append("就诊人：").append(golfCustInfo.getCustName())
                .append("性别：").append(sex)
                .append("年龄：").append(golfCustInfo.getAge())
                .append("高尔夫球龄：").append(golfCustInfo.getGolfingAge())
                .append("每周打球次数：").append(golfCustInfo.getWeekFrequency())
                .append("患者陈述：").append(vo.getAnswer1()).append(",")
                .append(vo.getAnswer2()).append(",")
                .append(vo.getAnswer3()).append(",")
                .append(vo.getAnswer4());
        // The prompt asks for a single paragraph with an analysis of the condition, such as frozen
        // shoulder or a lumbar disc herniation, plus care advice.
        String input1 = "请你把下面内容总结成一段话,并且这段话要包括病情分析，比如是得了肩周炎，腰椎间盘突出还是其他什么病，并给出调理建议";
        String conclusion = doubaoService.drawConclusion(input1, sb.toString());
        vo.setReport(conclusion);
        vo.setName(golfCustInfo.getCustName());
        vo.setGender(golfCustInfo.getGender() == 0 ? "女" : "男");
        vo.setAge(golfCustInfo.getAge());
        vo.setPhoneNumber(golfCustInfo.getPhoneNumber());
        vo.setGolfingAge(golfCustInfo.getGolfingAge());
        vo.setWeekFrequency(golfCustInfo.getWeekFrequency());


        // The thread runs alongside the request, so the report is returned without waiting for the
        // user update.
        new Thread(() -> {
            //给这个人生成两个痛点
            // 创建一个数字列表
            List<Integer> numbers = new ArrayList<>();
            for (int i = 1; i <= 13; i++) {
                numbers.add(i);
            }

            // 打乱这个列表的元素
            Collections.shuffle(numbers);

            MobileAppUser user = new MobileAppUser();
            user.setId(currentUser.getId());
            user.setPainNumber(String.valueOf(numbers.get(0)) + "," + numbers.get(1));
            // Only the id and pain number are set, so other user columns stay untouched when null
            // fields are skipped.
            appUserMapper.updateById(user);
        }).start();

        return ResultData.success(vo);
    }

    /**
     * 预约信息评价
     */
    @PostMapping("/evaluation")
    public ResultData evaluation(@RequestBody Appointments appointments, HttpServletRequest request) {
        MobileAppUser currentUser = MobileAppSecurityUtil.getCurrentUser(request);
        MobileAppointments own = mobileAppointmentsMapper.selectById(appointments.getId());
        // A missing user, a missing appointment or an appointment owned by another user all end in
        // a 403 before anything is written.
        if (Objects.isNull(currentUser) || Objects.isNull(own) || !currentUser.getId().equals(own.getMobileUserId())) {
            throw new ServiceException(403, "无权访问");
        }
        // The fresh entity carries only the id, rating, evaluation and the "commented" status, so
        // the update touches just those columns.
        MobileAppointments appointment = new MobileAppointments();
        appointment.setId(appointments.getId());
        appointment.setTreatRating(appointments.getTreatRating());
        appointment.setEvaluation(appointments.getEvaluation());
        appointment.setStatus("commented");
        mobileAppointmentsMapper.updateById(appointment);
        return ResultData.success();
    }


}
