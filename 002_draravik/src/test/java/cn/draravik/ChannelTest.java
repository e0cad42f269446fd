package cn.draravik;

import cn.draravik.entity.po.BusinessChannel;
import cn.draravik.service.BusinessChannelService;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/**
 * Business channels; a channel name is taken once.
 */
class ChannelTest extends AdminTestBase {

    @Resource
    BusinessChannelService channelService;

    @Test
    void adminAddsListsAndDeletesChannels() throws Exception {
        String admin = token("admin", "admin123");
        String name = uniqueName();
        call(json(post("/pc/channel/addChannel"), "{\"channelName\":\"" + name + "\"}"), admin).andExpect(jsonPath("$.data").value(true));
        call(json(post("/pc/channel/addChannel"), "{\"channelName\":\"" + name + "\"}"), admin)
                .andExpect(jsonPath("$.message").value("渠道商名称：" + name + "已存在"));
        call(json(post("/pc/channel/page"), "{\"queryBody\":{\"channelName\":\"" + name.substring(0, 5) + "\"}}"), admin)
                .andExpect(jsonPath("$.data.records[?(@.channelName == '" + name + "')]").exists());
        Integer id = channelService.getOne(new LambdaQueryWrapper<BusinessChannel>().eq(BusinessChannel::getChannelName, name)).getId();
        call(post("/pc/channel/delete").param("channelId", id.toString()), admin).andExpect(jsonPath("$.data").value(true));
        assertThat(channelService.getById(id)).isNull();
    }
}
