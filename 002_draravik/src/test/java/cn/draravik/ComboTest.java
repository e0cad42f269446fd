/*
 * Drives the combo endpoints through MockMvc as the admin and checks the results both in the JSON
 * replies and directly through ComboService. One add with two comma-separated device ids and a
 * second add with one id should leave three rows under a shared unique name. The test then pages,
 * edits, filters by device and deletes those rows, ending with none left under that name.
 */
package cn.draravik;

import cn.draravik.entity.po.Combo;
import cn.draravik.service.ComboService;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;

import java.util.List;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/**
 * Combos: a comma-separated device id makes one combo per device.
 */
class ComboTest extends AdminTestBase {

    @Resource
    ComboService comboService;

    @Test
    void adminAddsOneComboPerDeviceListsEditsAndDeletes() throws Exception {
        String admin = token("admin", "admin123");
        String name = uniqueName();
        // The device id "<name>a,<name>b" is split into two combos that share the other fields:
        // duration 60, price 50 and channel 3. The reply's data is true.
        call(json(post("/pc/combo/addCombo"), "{\"deviceId\":\"" + name + "a," + name + "b\",\"comboName\":\"" + name
                + "\",\"comboDuration\":60,\"comboPrice\":50,\"channelId\":3}"), admin).andExpect(jsonPath("$.data").value(true));
        // A third combo with only a device and a name, so the name now matches three rows.
        call(json(post("/pc/combo/addCombo"), "{\"deviceId\":\"" + name + "c\",\"comboName\":\"" + name + "\"}"), admin);
        call(json(post("/pc/combo/comboPage"), "{\"queryBody\":{\"comboName\":\"" + name + "\"}}"), admin)
                .andExpect(jsonPath("$.data.total").value(3))
                .andExpect(jsonPath("$.data.records[*].deviceId").value(containsInAnyOrder(name + "a", name + "b", name + "c")));
        // Ordered by id, so index 1 is expected to be one of the two combos from the first add,
        // the only ones given channel 3 and price 50.
        List<Combo> combos = comboService.list(new LambdaQueryWrapper<Combo>().eq(Combo::getComboName, name).orderByAsc(Combo::getComboId));
        assertThat(combos.get(1).getChannelId()).isEqualTo(3);
        // The price is compared by value, so 50 and 50.00 both pass.
        assertThat(combos.get(1).getComboPrice()).isEqualByComparingTo("50");

        // Only the price is sent, and the check below reads the row back through the service
        // rather than trusting the reply.
        call(json(post("/pc/combo/editCombo"), "{\"comboId\":" + combos.get(0).getComboId() + ",\"comboPrice\":55}"), admin);
        assertThat(comboService.getById(combos.get(0).getComboId()).getComboPrice()).isEqualByComparingTo("55");
        // Filtering by a single device finds one row, since the split stored each id on its own
        // row.
        call(json(post("/pc/combo/comboPage"), "{\"queryBody\":{\"deviceId\":\"" + name + "b\"}}"), admin)
                .andExpect(jsonPath("$.data.total").value(1));
        // Deleting by id through the endpoint, one request per combo, each expected to answer
        // true.
        for (Combo combo : combos) {
            call(post("/pc/combo/delete").param("comboId", combo.getComboId().toString()), admin).andExpect(jsonPath("$.data").value(true));
        }
        // Counting by name confirms that no row survived the deletes.
        assertThat(comboService.count(new LambdaQueryWrapper<Combo>().eq(Combo::getComboName, name))).isZero();
    }
}
