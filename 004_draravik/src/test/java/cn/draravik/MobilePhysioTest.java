/*
 * Seeds constitution data directly through the MyBatis-Plus mappers, then calls the mobile physio
 * endpoints over HTTP as a freshly signed-in user and checks the JSON they return. Each helper
 * builds one entity and saves it through the base class's saved, which also queues the row's
 * deletion after the test. It then returns the entity with the generated id that the assertions
 * compare against. Random store and subject ids and unique names keep each test's rows apart from
 * other data in the shared database.
 */
package cn.draravik;

import static org.assertj.core.api.Assertions.assertThat;

import cn.draravik.entity.po.ExamScore;
import cn.draravik.entity.po.JkPhysio;
import cn.draravik.entity.po.PhysioExam;
import cn.draravik.entity.po.ReportTemplate;
import cn.draravik.entity.po.SubHealthDietaryRegulation;
import cn.draravik.mapper.ExamScoreMapper;
import cn.draravik.mapper.PhysioExamMapper;
import cn.draravik.mapper.PhysioMapper;
import cn.draravik.mapper.ReportTemplateMapper;
import cn.draravik.mapper.SubHealthDietaryRegulationMapper;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;

/**
 * Constitution content: physios of a store, reports, regulation, food therapy, exams and grading.
 */
class MobilePhysioTest extends MobileTestBase {

    @Resource
    PhysioMapper physioMapper;
    @Resource
    ReportTemplateMapper reportTemplateMapper;
    @Resource
    SubHealthDietaryRegulationMapper regulationMapper;
    @Resource
    PhysioExamMapper examMapper;
    @Resource
    ExamScoreMapper scoreMapper;

    @Test
    void physiosAndReports() {
        String token = signIn();
        // Picks a store id from 100,000 to 100,099,999, so the page query sees only the three
        // physios saved just below.
        int storeId = 100_000 + ThreadLocalRandom.current().nextInt(100_000_000);
        // Of these three rows only the first has both audit 1 and status "启用". Each of the other
        // two differs in one field, so the single record expected below shows that listing filters
        // on both.
        JkPhysio shown = physio(storeId, 1, "启用");
        physio(storeId, 0, "启用");
        physio(storeId, 1, "停用");
        JSONArray physios = get("/mobileApp/physio/getPhysios?currentPage=1&storeId=" + storeId, token).getJSONObject("data").getJSONArray("records");
        assertThat(physios).hasSize(1);
        assertThat(physios.getJSONObject(0).getInteger("id")).isEqualTo(shown.getId());

        ReportTemplate template = new ReportTemplate();
        // The template id is set by hand, from 1,000 upward, rather than generated on insert.
        template.setId(1000 + ThreadLocalRandom.current().nextInt(100_000_000));
        template.setText("<p>" + unique() + "</p>");
        saved(reportTemplateMapper, template);
        // With result 1 the endpoint is expected to return the saved template's text unchanged,
        // tagged type 1.
        JSONObject report = post("/mobileApp/physio/getReportById/" + template.getId(), token, Map.of("result", 1)).getJSONObject("data");
        assertThat(report.getString("text")).isEqualTo(template.getText());
        assertThat(report.getInteger("type")).isEqualTo(1);
        // Result 2 is expected to answer with some other report rather than the saved template:
        // type 2, an id from 1 to 13, and text containing "转接".
        JSONObject referral = post("/mobileApp/physio/getReportById/" + template.getId(), token, Map.of("result", 2)).getJSONObject("data");
        assertThat(referral.getInteger("type")).isEqualTo(2);
        assertThat(referral.getInteger("id")).isBetween(1, 13);
        assertThat(referral.getString("text")).contains("转接");
        // Any other result value, here 3, surfaces as the generic error message instead of data.
        assertThat(post("/mobileApp/physio/getReportById/" + template.getId(), token, Map.of("result", 3)).getString("message"))
                .isEqualTo("系统异常");
    }

    @Test
    void regulationAndFoodTherapy() {
        String token = signIn();
        String symptom = unique();
        // Both symptoms share the random prefix but keep distinct numbers and descriptions; the
        // description is the field the name search below matches.
        SubHealthDietaryRegulation tired = regulation(symptom + "1", symptom + "乏力", "缺铁", "铁检测", "贫血", "苹果、香蕉", "菠菜", "检测：血清铁补充：铁剂");
        SubHealthDietaryRegulation dizzy = regulation(symptom + "2", symptom + "头晕", "缺铁、缺锌", "血常规", "低血压", "香蕉、橙子", "芹菜", "检测：锌补充：锌片");

        // Searching by the full first description must return only the first row, although both
        // descriptions start with the same prefix.
        JSONArray found = get("/mobileApp/physio/getRegulation?name=" + symptom + "乏力", token).getJSONArray("data");
        assertThat(found).hasSize(1);
        assertThat(found.getJSONObject(0).getString("symptomNumber")).isEqualTo(tired.getSymptomNumber());

        // For one symptom the expected text is a fixed sentence filled in from that row's common
        // reasons, lacking nutrients and diagnostic reference. The fruit and vegetable suggestions
        // follow, joined by ";", and then the detect text as stored.
        String one = post("/mobileApp/physio/getFoodTherapy", token, Map.of("numbers", List.of(tired.getSymptomNumber()))).getString("data");
        assertThat(one).isEqualTo("根据您的症状以及过往病史的描述，您可能由于贫血的原因引起的，并且身体可能缺乏缺铁,建议您做一下铁检测，"
                + "更精准地查出病因。日常食疗建议多补充苹果、香蕉;菠菜。检测：血清铁补充：铁剂");
        String both = post("/mobileApp/physio/getFoodTherapy", token,
                Map.of("numbers", List.of(tired.getSymptomNumber(), dizzy.getSymptomNumber()))).getString("data");
        // With two symptoms the expected parts show merging: nutrients are joined by "、", and
        // fruits then vegetables form one list in which "香蕉", shared by both rows, appears once.
        // Each row's detect text is rewritten under one combined heading.
        assertThat(both).contains("缺乏缺铁、缺锌,", "补充苹果、香蕉、橙子、菠菜、芹菜。", "微量元素检测与补充：血清铁铁剂；锌锌片");
    }

    @Test
    void examsAreListedAndGradedByTheirTypesScores() {
        String token = signIn();
        // A subject id from 100,000 upward isolates these three questions from any others in the
        // table.
        int subject = 100_000 + ThreadLocalRandom.current().nextInt(100_000_000);
        // Each exam's type points at an ExamScore row, whose score is what a correct answer to
        // that exam earns.
        ExamScore five = score(5);
        ExamScore seven = score(7);
        // The first exam stores its options as "A&B&C", which the listing is expected to split on
        // "&" into an array.
        PhysioExam first = exam(subject, five.getId(), "A&B&C", "A");
        PhysioExam second = exam(subject, seven.getId(), "A&B", "B");
        PhysioExam third = exam(subject, five.getId(), "A&B", "A");

        JSONArray exams = post("/mobileApp/physio/physioExams?subject=" + subject, token, null).getJSONArray("data");
        assertThat(exams).hasSize(3);
        assertThat(exams.getJSONObject(0).getJSONArray("answers")).containsExactly("A", "B", "C");

        // All three answers are correct, so the total is 5 + 7 + 5 = 17.
        assertThat(grade(token, List.of(answer(first, "A"), answer(second, "B"), answer(third, "A")))).isEqualTo(17);
        // Only the first answer matches; the second is wrong and the third empty, so only its 5
        // counts.
        assertThat(grade(token, List.of(answer(first, "A"), answer(second, "A"), answer(third, "")))).isEqualTo(5);
        // Lower-case "a" earns nothing, so matching is case-sensitive. An empty answer list grades
        // to zero rather than failing.
        assertThat(grade(token, List.of(answer(first, "a")))).isZero();
        assertThat(grade(token, List.of())).isZero();
    }

    /**
     * Posts the list of examId/answer pairs as a JSON array and returns the total score read from
     * data.
     */
    private Integer grade(String token, List<Map<String, Object>> answers) {
        return post("/mobileApp/physio/gradeExam", token, answers).getInteger("data");
    }

    private static Map<String, Object> answer(PhysioExam exam, String answer) {
        return Map.of("examId", exam.getId(), "answer", answer);
    }

    private JkPhysio physio(int storeId, int audit, String status) {
        JkPhysio physio = new JkPhysio();
        physio.setStoreId(storeId);
        physio.setPhysioName(unique());
        physio.setAudit(audit);
        physio.setStatus(status);
        return saved(physioMapper, physio);
    }

    private SubHealthDietaryRegulation regulation(String number, String description, String nutrients, String reference, String reasons,
                                                  String fruit, String vegetable, String detect) {
        SubHealthDietaryRegulation regulation = new SubHealthDietaryRegulation();
        regulation.setSymptomNumber(number);
        regulation.setSymptomDescription(description);
        regulation.setLackNutrients(nutrients);
        regulation.setDiagnosticReference(reference);
        regulation.setCommonReasons(reasons);
        regulation.setFruitSuggestion(fruit);
        regulation.setVegetableSuggestion(vegetable);
        regulation.setDetectAndAdd(detect);
        return saved(regulationMapper, regulation);
    }

    private ExamScore score(int value) {
        ExamScore score = new ExamScore();
        score.setScore(value);
        return saved(scoreMapper, score);
    }

    private PhysioExam exam(int subject, int type, String answers, String correct) {
        PhysioExam exam = new PhysioExam();
        exam.setSubject(subject);
        exam.setType(type);
        exam.setTitle(unique());
        exam.setAnswer(answers);
        exam.setCorrectAnswer(correct);
        return saved(examMapper, exam);
    }
}
