/*
 * Serves the mobile app's constitution features. It lists a store's audited and enabled
 * constitution records, returns either a report template or a fixed referral message, and searches
 * regulation entries by symptom text. It also builds a diet-therapy paragraph from one or more
 * regulation entries, and lists and grades exam questions. Each endpoint reads through its own
 * MyBatis-Plus mapper and keeps no state between calls. The diet-therapy endpoint fills one
 * sentence template, merging entries through addDistinct when several ids are given, and grading
 * turns correct answers into type ids whose scores come from the score table.
 */
package cn.draravik.controller;

import cn.draravik.entity.po.ExamScore;
import cn.draravik.entity.po.JkPhysio;
import cn.draravik.entity.po.PhysioExam;
import cn.draravik.entity.po.ReportTemplate;
import cn.draravik.entity.po.SubHealthDietaryRegulation;
import cn.draravik.entity.vo.GradeExamVO;
import cn.draravik.entity.vo.PhysioExamVO;
import cn.draravik.entity.vo.RegulationVO;
import cn.draravik.entity.vo.ReportTemplateVO;
import cn.draravik.entity.vo.ResultData;
import cn.draravik.entity.vo.UniPage;
import cn.draravik.exception.ServiceException;
import cn.draravik.mapper.ExamScoreMapper;
import cn.draravik.mapper.PhysioExamMapper;
import cn.draravik.mapper.PhysioMapper;
import cn.draravik.mapper.ReportTemplateMapper;
import cn.draravik.mapper.SubHealthDietaryRegulationMapper;
import cn.draravik.pojo.vo.ReportTypeVO2;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.validation.constraints.NotBlank;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * @description: 体质控制器
 **/
@RestController
@RequestMapping("/mobileApp/physio")
public class MobilePhysioController {

    @Resource
    private PhysioMapper physioMapper;
    @Resource
    private ReportTemplateMapper reportTemplateMapper;
    @Resource
    private SubHealthDietaryRegulationMapper regulationMapper;
    @Resource
    private PhysioExamMapper examMapper;
    @Resource
    private ExamScoreMapper scoreMapper;


    /***
     * @description: 获取门店已审核且启用的体质信息
     * @params: [storeId, uniPage]
     * @return: IPage<JkPhysio>
     */
    @GetMapping("/getPhysios")
    public IPage<JkPhysio> getPhysios(@RequestParam("storeId") Integer storeId, UniPage uniPage) {
        // Only the current page is set from UniPage, so the page size stays at Page's own default.
        Page<JkPhysio> page = new Page<>();
        page.setCurrent(uniPage.getCurrentPage().intValue());
        LambdaQueryWrapper<JkPhysio> wrapper = new LambdaQueryWrapper<>();
        // All three conditions are ANDed: the store id, audit flag 1 and the enabled status
        // literal must all match.
        wrapper.eq(JkPhysio::getStoreId, storeId)
                .eq(JkPhysio::getAudit, 1)
                .eq(JkPhysio::getStatus, "启用");
        return physioMapper.selectPage(page, wrapper);
    }

    /***
     * @description: result为2时返回转接提示，为1时返回对应id的报告模板
     * @params: [当前点击的模板的id, result]
     * @return: ReportTemplateVO
     */
    @PostMapping("/getReportById/{id}")
    public ReportTemplateVO getReportById(@PathVariable("id") Integer id, @RequestBody ReportTypeVO2 vo) {
        String text = "<p>尊敬的客户您好！非常理解您正承受着膝关节疼痛带来的不适与困扰，考虑到您目前关节疼痛症状较为严重，为了能精准对症缓解您的病痛，我们现将您的相关情况转接至上一级专业接待机构。那边配备经验更丰富的护理人员与配套诊疗资源，会为您提供更全面、专业且细致优质的诊疗服务，请您稍作等候配合转接。</p>";
        ReportTemplateVO templateVO = new ReportTemplateVO();
        // The path id is read only in the result 1 branch; for result 2 it is ignored and the
        // returned id is random.
        if (vo.getResult() == 2) {
            templateVO.setType(vo.getResult());
            // Example: result 2 yields type 2, the fixed HTML paragraph above and an id drawn by
            // randomNum between 1 and 13.
            templateVO.setId(this.randomNum());
            templateVO.setText(text);
            return templateVO;
        } else if (vo.getResult() == 1) {
            ReportTemplate reportTemplate = reportTemplateMapper.selectById(id);
            // Copies the template's same-named properties onto the VO before type is set, so the
            // request's result overrides any copied type.
            BeanUtils.copyProperties(reportTemplate, templateVO);
            templateVO.setType(vo.getResult());
            return templateVO;
        } else {
            // Any result other than 1 or 2 ends the request with a ServiceException.
            throw new ServiceException("系统异常");
        }
    }

    //从1到13中随机取出一个，作为关节疼痛 疑似重症转接的模板id
    private Integer randomNum() {
        // Shuffling the full list 1..13 and taking its head gives each of the 13 values an equal
        // chance; the value is returned without checking that such a template exists.
        List<Integer> numbers = new ArrayList<>();
        for (int i = 1; i <= 13; i++) {
            numbers.add(i);
        }
        Collections.shuffle(numbers);
        return numbers.get(0);
    }

    /***
     * @description: 查询出体质调理的内容
     * @params: [name]
     * @return: java.util.List<SubHealthDietaryRegulation>
     */
    @GetMapping("/getRegulation")
    public List<SubHealthDietaryRegulation> getRegulation(@RequestParam(value = "name",required = false) String name){
        LambdaQueryWrapper<SubHealthDietaryRegulation> wrapper = new LambdaQueryWrapper<>();
        // The like condition is added only for a non-blank name, so a missing or blank name
        // returns every regulation row.
        wrapper.like(StringUtils.isNotBlank(name),SubHealthDietaryRegulation::getSymptomDescription,name);
        return regulationMapper.selectList(wrapper);
    }

    /***
     * @description: 获取食疗的具体内容
     * @params: [VO]
     * @return: cn.draravik.entity.vo.ResultData
     */
    @PostMapping("/getFoodTherapy")
    public ResultData getFoodTherapy(@RequestBody RegulationVO vo){
        // A null body or an empty id list returns null instead of a ResultData.
        if(Objects.isNull(vo) || CollectionUtils.isEmpty(vo.getNumbers()))
            return null;
        // 固定等待1s
        try {
            // Pauses the request thread for one second on every non-empty call; an interrupt is
            // only printed and the method carries on.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        ResultData<String> data = new ResultData<>();
        data.setCode(ResultData.SUCCESS_CODE);
        // Both branches fill the same five placeholders {reason}, {n}, {z}, {f} and {s} of this
        // one sentence.
        String template = "根据您的症状以及过往病史的描述，您可能由于{reason}的原因引起的，并且身体可能缺乏{n},建议您做一下{z}，更精准地查出病因。日常食疗建议多补充{f}。{s}";

        List<String> numbers = vo.getNumbers();
        // With exactly one id the record's fields are used as stored; with two or more the fields
        // are merged in the loop below.
        if(numbers.size() == 1) {
            SubHealthDietaryRegulation regulation = regulationMapper.selectById(vo.getNumbers().get(0));
            if (Objects.isNull(regulation)) throw new ServiceException("调理内容不存在");
            // Example: fruit "apple" and vegetable "spinach" give {f} = "apple;spinach".
            String f = regulation.getFruitSuggestion() +";"+ regulation.getVegetableSuggestion();
            String result = template.replace("{reason}", regulation.getCommonReasons())
                    .replace("{n}", regulation.getLackNutrients())
                    .replace("{z}", regulation.getDiagnosticReference())
                    .replace("{f}",f)
                    .replace("{s}", regulation.getDetectAndAdd());
            data.setData(result);
        }else {
            // Rows come back only for ids that exist; if none match, the lists stay empty and
            // every placeholder except {s} becomes an empty string.
            List<SubHealthDietaryRegulation> regulations = regulationMapper.selectByIds(numbers);
            List<String> reasons = new ArrayList<>();
            List<String> diagnosticRefs = new ArrayList<>();
            List<String> nutrients = new ArrayList<>();
            List<String> fruits= new ArrayList<>();
            List<String> vegetables = new ArrayList<>();
            List<String> detectAndAddList = new ArrayList<>();
            for(SubHealthDietaryRegulation regulation : regulations) {
                String commonReasons = regulation.getCommonReasons();
                String diagnosticReference = regulation.getDiagnosticReference();
                String vegetableSuggestion = regulation.getVegetableSuggestion();
                String fruitSuggestion = regulation.getFruitSuggestion();
                @NotBlank(message = "lackNutrients cannot be empty")
                String lackNutrients = regulation.getLackNutrients();
                // Each field may hold several items joined by "、"; addDistinct splits them and
                // keeps only items not yet collected, so an item shared by several records appears
                // once.
                addDistinct(commonReasons,reasons);
                addDistinct(diagnosticReference,diagnosticRefs);
                addDistinct(vegetableSuggestion,vegetables);
                addDistinct(fruitSuggestion,fruits);
                addDistinct(lackNutrients,nutrients);

                @NotBlank(message = "detectAndAdd cannot be empty")
                String detectAndAdd = regulation.getDetectAndAdd();
                // Both labels are stripped so each record's detect-and-add text can sit under the
                // single prefix added below; unlike the other fields these texts are not
                // de-duplicated.
                String withoutDetect = detectAndAdd.replace("检测：", "");
                String withoutLabels = withoutDetect.replace("补充：", "");
                detectAndAddList.add(withoutLabels);
            }
            String reasonsText = String.join("、",reasons);
            String nutrientsText = String.join("、",nutrients);
            String referencesText = String.join("、",diagnosticRefs);
            // Vegetables are appended after fruits, so {f} lists every fruit item before any
            // vegetable item.
            fruits.addAll(vegetables);
            String foodText = String.join("、",fruits);
            // Example: records holding "检测：X补充：Y" and "检测：Z" give the prefix followed by "XY；Z".
            String detectText = "微量元素检测与补充："+String.join("；",detectAndAddList);
            String result = template.replace("{reason}", reasonsText)
                    .replace("{n}", nutrientsText)
                    .replace("{z}", referencesText)
                    .replace("{f}", foodText)
                    .replace("{s}", detectText);
            data.setData(result);
        }
        return data;
    }
    /***
     * @description: 按“、”拆分后，将列表中还没有的建议添加进去
     * @params: [value, list]
     * @return: void
     */
    private void addDistinct(String value,List<String> list){
        // Example: value "a、b" with list ["b"] adds only "a"; value "c" with list ["c"] adds
        // nothing.
        if(value.contains("、")){
            String[] split = value.split("、");
            List<String> item = new ArrayList<>();
            // Split items are compared with the list as it stood on entry, and the new ones are
            // appended together after the loop.
            for(String t : split){
                if(!list.contains(t)){
                    item.add(t);
                }
            }
            list.addAll(item);
        }else if(!list.contains(value)){
            list.add(value);
        }
    }

    /***
     * @description: 按subject查询试卷的题目
     * @params: [subject]
     * @return: java.util.List<cn.draravik.entity.vo.PhysioExamVO>
     */
    @PostMapping("/physioExams")
    public List<PhysioExamVO> physioExams(@RequestParam("subject") Integer subject){
        LambdaQueryWrapper<PhysioExam> wrapper = new LambdaQueryWrapper<>();
        wrapper.eq(PhysioExam::getSubject,subject);
        List<PhysioExam> physioExams = examMapper.selectList(wrapper);
        // No matching questions gives an empty list rather than null.
        if(CollectionUtils.isEmpty(physioExams)) return new ArrayList<>();
        List<PhysioExamVO> vos = new ArrayList<>();
        for(PhysioExam physioExam : physioExams){
            PhysioExamVO vo = new PhysioExamVO();
            vo.setId(physioExam.getId());
            vo.setType(physioExam.getType());
            // The stored answer string holds the choices separated by "&"; for example "A&B&C"
            // becomes the list [A, B, C].
            vo.setAnswers(Arrays.asList(physioExam.getAnswer().split("&")));
            vo.setTitle(physioExam.getTitle());
            vos.add(vo);
        }
        return vos;
    }

    /***
     * @description: 对体质检测的题目进行批阅打分
     * @params: [examVOS]
     * @return: java.lang.Integer 返回总分

    测试json：
    [
    {"examId":1,"answer":"A"},
    {"examId":2,"answer":"B"},
    {"examId":3,"answer":"C"},
    {"examId":4,"answer":"D"},
    {"examId":5,"answer":"E"},
    {"examId":6,"answer":"A"},
    {"examId":7,"answer":"B"},
    {"examId":8,"answer":"C"},
    {"examId":9,"answer":"D"},
    {"examId":10,"answer":"E"},
    {"examId":11,"answer":"A"},
    {"examId":12,"answer":"B"},
    {"examId":13,"answer":"C"},
    {"examId":14,"answer":"D"},
    {"examId":15,"answer":"E"}
    ]
    */
    @PostMapping("/gradeExam")
    public Integer gradeExam(@RequestBody List<GradeExamVO> examVOS){
        // An empty or null submission scores 0 without any query.
        if(CollectionUtils.isEmpty(examVOS)) return 0;
        // 根据id将所有的问题记录取出
        List<Integer> examIds = examVOS.stream().map(GradeExamVO::getExamId).collect(Collectors.toList());
        List<PhysioExam> physioExams = examMapper.selectByIds(examIds);
        // Questions are keyed by id so each submitted answer finds its question directly.
        Map<Integer, PhysioExam> examMap = physioExams.stream().collect(Collectors.toMap(PhysioExam::getId, Function.identity()));
        List<Integer> typeIds = new ArrayList<>();
        //遍历检测出的答案，若是正确的，则将type_id 收集
        for (GradeExamVO examVO : examVOS) {
            // Blank answers, and answers to questions that do not exist, earn nothing.
            if(StringUtils.isBlank(examVO.getAnswer()) || !examMap.containsKey(examVO.getExamId())) continue;
            // The match is exact, case-sensitive string equality with the stored correct answer.
            if (examMap.get(examVO.getExamId()).getCorrectAnswer().equals(examVO.getAnswer())) {
                // Each correct answer contributes its question's type id, duplicates included, so
                // a type is counted once per correct answer.
                typeIds.add(examMap.get(examVO.getExamId()).getType());
            }
        }
        // No correct answers means a score of 0 and no score lookup.
        if(CollectionUtils.isEmpty(typeIds)) return 0;
        //首先根据去重id，获取体质分数转化，然后遍历
        List<Integer> distinctTypeIds = typeIds.stream().distinct().collect(Collectors.toList());
        List<ExamScore> scoreList = scoreMapper.selectByIds(distinctTypeIds);
        Map<Integer, Integer> scoreMap = scoreList.stream().collect(Collectors.toMap(ExamScore::getId, ExamScore::getScore));
        int totalScore = 0;
        for(Integer type : typeIds){
            Integer score = scoreMap.get(type);
            // Example: three correct answers of type 2 and one of type 5, with scores 4 and 7,
            // give 4+4+4+7 = 19.
            totalScore +=score;
        }
        return totalScore;
    }
}
