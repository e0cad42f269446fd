/*
 * Runs a running-consultation record through add, validation, update, search and delete with the
 * admin endpoints, checking stored state through RunConsultationMapper. The add endpoint answers
 * only with a code, so the unique lesion value is what identifies the row afterwards.
 */
package cn.draravik;

import cn.draravik.entity.po.RunConsultation;
import cn.draravik.mapper.RunConsultationMapper;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/**
 * Running consultations: every field is needed.
 */
class RunningTest extends AdminTestBase {

    @Resource
    RunConsultationMapper consultationMapper;

    @Test
    void adminAddsEditsListsAndDeletesConsultations() throws Exception {
        String admin = token("admin", "admin123");
        String lesion = uniqueName();
        call(json(post("/pc/admin/running/addOrUpdate"), "{\"question\":\"膝痛\",\"lesion\":\"" + lesion + "\",\"conclusion\":\"劳损\",\"plan\":\"休息\"}"), admin)
                .andExpect(jsonPath("$.code").value(200));
        // Every missing field is reported at once, joined by semicolons in the order lesion,
        // conclusion, plan.
        call(json(post("/pc/admin/running/addOrUpdate"), "{\"question\":\"膝痛\"}"), admin)
                .andExpect(jsonPath("$.message").value("lesion不能为空;conclusion不能为空;plan不能为空"));
        Integer id = consultationMapper.selectOne(new LambdaQueryWrapper<RunConsultation>().eq(RunConsultation::getLesion, lesion)).getId();
        // Sending the id makes addOrUpdate change the existing row, here replacing the plan. The
        // search must then find one row carrying the new plan.
        call(json(post("/pc/admin/running/addOrUpdate"), "{\"id\":" + id + ",\"question\":\"膝痛\",\"lesion\":\"" + lesion + "\",\"conclusion\":\"劳损\",\"plan\":\"冰敷\"}"), admin);
        call(json(post("/pc/admin/running/getConsults"), "{\"queryBody\":{\"lesion\":\"" + lesion + "\"}}"), admin)
                .andExpect(jsonPath("$.data.total").value(1))
                .andExpect(jsonPath("$.data.records[0].plan").value("冰敷"));
        // After the delete answers 200, the mapper must no longer find the id.
        call(post("/pc/admin/running/delete").param("id", id.toString()), admin).andExpect(jsonPath("$.code").value(200));
        assertThat(consultationMapper.selectById(id)).isNull();
    }
}
