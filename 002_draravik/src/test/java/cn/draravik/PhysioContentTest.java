/*
 * Exercises the admin physio-content endpoints through MockMvc with an admin token. These cover
 * exam questions, report templates, treatment parameters, and dietary-regulation records,
 * including a bulk import from an Excel file. Each test builds values that differ between runs
 * (uniqueName or a random number) and drives them through the HTTP calls. It then checks the
 * outcome both in the JSON responses and directly through the injected mappers. The dietary test
 * writes its workbook to the path bound from dietary.excel-path before calling the read endpoint,
 * so that endpoint and the test must agree on the configured file.
 */
package cn.draravik;

import cn.draravik.entity.po.PhysioExam;
import cn.draravik.entity.po.SubHealthDietaryRegulation;
import cn.draravik.entity.po.TreatParameter;
import cn.draravik.mapper.PhysioExamMapper;
import cn.draravik.mapper.ReportTemplateMapper;
import cn.draravik.mapper.SubHealthDietaryRegulationMapper;
import cn.draravik.mapper.TreatParameterMapper;

import com.alibaba.excel.EasyExcel;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Value;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/**
 * Physio content (admin): exams, report templates, treatment parameters, dietary knowledge and
 * its Excel import (from the file of dietary.excel-path, written here).
 */
class PhysioContentTest extends AdminTestBase {

    @Resource
    PhysioExamMapper examMapper;

    @Resource
    ReportTemplateMapper templateMapper;

    @Resource
    TreatParameterMapper parameterMapper;

    @Resource
    SubHealthDietaryRegulationMapper dietaryMapper;

    /**
     * Bound from the dietary.excel-path property. The dietary test writes its two-row workbook
     * here just before calling the import endpoint, which is sent no file of its own.
     */
    @Value("${dietary.excel-path}")
    String excelPath;

    @Test
    void examsTemplatesAndTreatParameters() throws Exception {
        String admin = token("admin", "admin123");
        String title = uniqueName();
        // The answer string holds three options separated by &, and the list call below expects
        // them back as an answers array of length 3. The next call sends ABC with no separators
        // and expects the option-format error message instead.
        call(json(post("/pc/admin/saveOrUpdate"), "{\"title\":\"" + title + "\",\"answer\":\"A&B&C\",\"correctAnswer\":\"B\",\"type\":1,\"subject\":2}"), admin)
                .andExpect(jsonPath("$.data").value(1));
        call(json(post("/pc/admin/saveOrUpdate"), "{\"title\":\"x\",\"answer\":\"ABC\",\"subject\":2}"), admin)
                .andExpect(jsonPath("$.message").value("选项格式不正确"));
        call(json(post("/pc/admin/listExamTitle"), "{\"queryBody\":{\"title\":\"" + title + "\"}}"), admin)
                .andExpect(jsonPath("$.data.records[0].answers.length()").value(3))
                .andExpect(jsonPath("$.data.records[0].correctAnswer").value("B"));
        // The save endpoint answers only with a count, so the new exam's id is looked up by its
        // unique title through the mapper before it can be deleted.
        Integer examId = examMapper.selectOne(new LambdaQueryWrapper<PhysioExam>().eq(PhysioExam::getTitle, title)).getId();
        call(post("/pc/admin/deleteExamTitle").param("id", examId.toString()), admin).andExpect(jsonPath("$.data").value(1));

        // A random id below 1,000,000,000 keeps this template apart from others between runs.
        // Posting the same id twice checks that the second call changes the existing row: the
        // listing must show text two, and the row must carry an update time.
        int templateId = ThreadLocalRandom.current().nextInt(1_000_000_000);
        call(json(post("/pc/admin/addReportTemplate"), "{\"id\":" + templateId + ",\"text\":\"one\"}"), admin).andExpect(jsonPath("$.data").value(1));
        call(json(post("/pc/admin/addReportTemplate"), "{\"id\":" + templateId + ",\"text\":\"two\"}"), admin).andExpect(jsonPath("$.data").value(1));
        // The JsonPath filter picks the template by its id, so other templates already in the
        // table do not affect the check.
        call(get("/pc/admin/reports"), admin).andExpect(jsonPath("$.data[?(@.id == " + templateId + ")].text").value("two"));
        assertThat(templateMapper.selectById(templateId).getUpdateTime()).isNotNull();

        TreatParameter parameter = new TreatParameter();
        parameter.setSymptomsName(uniqueName());
        // The row is inserted directly so the endpoint call below acts on an existing id. The id
        // it uses is read from parameter after the insert.
        parameterMapper.insert(parameter);
        call(json(post("/pc/admin/addOrUpdateTreatParameter"), "{\"id\":" + parameter.getId() + ",\"fr\":\"3\",\"pl\":\"12\",\"pw\":\"5\",\"ul\":\"1\",\"tl\":\"7\"}"), admin)
                .andExpect(jsonPath("$.data").value(1));
        // Values come back zero-padded to fixed widths. fr 3 becomes 03 and tl 7 becomes 007,
        // while pl 12 already fills its two digits and stays 12.
        call(get("/pc/admin/treatParameter").param("name", parameter.getSymptomsName()), admin)
                .andExpect(jsonPath("$.data[0].fr").value("03"))
                .andExpect(jsonPath("$.data[0].pl").value("12"))
                .andExpect(jsonPath("$.data[0].tl").value("007"));
        // An empty fr must be refused with the empty-parameter message rather than stored.
        call(json(post("/pc/admin/addOrUpdateTreatParameter"), "{\"id\":" + parameter.getId() + ",\"fr\":\"\"}"), admin)
                .andExpect(jsonPath("$.message").value("参数不能为空"));
    }

    /**
     * Builds a complete dietary-regulation JSON body with fixed nutrient, reference and suggestion
     * fields. Only the symptom number and description vary, so two calls with the same number can
     * trigger the duplicate check.
     */
    private static String dietary(String number, String description) {
        return "{\"symptomNumber\":\"" + number + "\",\"symptomDescription\":\"" + description + "\",\"lackNutrients\":\"铁\","
                + "\"diagnosticReference\":\"r\",\"commonReasons\":\"c\",\"fruitSuggestion\":\"梨\",\"vegetableSuggestion\":\"菠菜\",\"detectAndAdd\":\"d\"}";
    }

    @Test
    void dietaryKnowledgeIsAddedListedEditedImportedAndDeleted() throws Exception {
        String admin = token("admin", "admin123");
        String number = String.valueOf(ThreadLocalRandom.current().nextInt(1_000_000_000));
        String description = uniqueName();
        call(json(post("/pc/admin/addDietaryRegulation"), dietary(number, description)), admin).andExpect(jsonPath("$.data").value(1));
        // Adding the same symptom number again must fail, with a message that embeds that number.
        call(json(post("/pc/admin/addDietaryRegulation"), dietary(number, description)), admin)
                .andExpect(jsonPath("$.message").value("已存在【" + number + "】症状编号"));
        // A body carrying only a symptom number fails validation and answers code 500.
        call(json(post("/pc/admin/addDietaryRegulation"), "{\"symptomNumber\":\"1\"}"), admin).andExpect(jsonPath("$.code").value(500));
        // The body has no id, so the edit is matched by symptom number. The listing below then
        // expects exactly one record, whose description has x appended.
        call(json(post("/pc/admin/editDietaryRegulation"), dietary(number, description + "x")), admin).andExpect(jsonPath("$.data").value(1));
        call(json(post("/pc/admin/listDietary"), "{\"queryBody\":{\"symptomDescription\":\"" + description + "\"}}"), admin)
                .andExpect(jsonPath("$.data.total").value(1))
                .andExpect(jsonPath("$.data.records[0].symptomDescription").value(description + "x"));

        List<SubHealthDietaryRegulation> rows = new ArrayList<>();
        // Both Excel symptom numbers derive from the random number. For number 100, half is 50,
        // giving 57 and 53. The listing below expects rows.get(1), the smaller of the two, as its
        // first record.
        for (String n : new String[] {String.valueOf(Integer.parseInt(number) / 2 + 7), String.valueOf(Integer.parseInt(number) / 2 + 3)}) {
            SubHealthDietaryRegulation row = new SubHealthDietaryRegulation();
            row.setSymptomNumber(n);
            row.setSymptomDescription(description + "-excel");
            rows.add(row);
        }
        // The workbook is written before the import call, because the endpoint reads from the
        // configured location and is given no file.
        EasyExcel.write(excelPath, SubHealthDietaryRegulation.class).sheet().doWrite(rows);
        call(get("/pc/admin/readDietaryExcel"), admin).andExpect(status().isOk());
        call(json(post("/pc/admin/listDietary"), "{\"queryBody\":{\"symptomDescription\":\"" + description + "-excel\"}}"), admin)
                .andExpect(jsonPath("$.data.total").value(2))
                .andExpect(jsonPath("$.data.records[0].symptomNumber").value(rows.get(1).getSymptomNumber()));

        // Deletes the manual entry and both imported ones by symptom number. The final check
        // passes that number to selectById, using it as the row key.
        for (String n : new String[] {number, rows.get(0).getSymptomNumber(), rows.get(1).getSymptomNumber()}) {
            call(post("/pc/admin/deleteDietary").param("symptomNumber", n), admin).andExpect(jsonPath("$.data").value(1));
        }
        assertThat(dietaryMapper.selectById(number)).isNull();
    }
}
