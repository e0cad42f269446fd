/*
 * Admin-only management of combos under /pc/combo, with every method guarded by hasRole('ADMIN').
 * It offers a paged search by device and name, an update by id, a delete by id, and an add that
 * can fan one request out into several rows.
 */
package cn.draravik.controller;

import cn.draravik.entity.po.Combo;
import cn.draravik.entity.vo.UniPage;
import cn.draravik.service.ComboService;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/pc/combo")
public class SysComboController {

    @Resource
    private ComboService comboService;

    @PostMapping("/comboPage")
    @PreAuthorize("hasRole('ADMIN')")
    public Page<Combo> page(@RequestBody UniPage<Combo> uniPage) {

        Page<Combo> page = uniPage.getPage();
        // Device id is matched exactly and combo name with a LIKE, each only when non-blank. When
        // both are blank, every combo is paged.
        LambdaQueryWrapper<Combo> lambdaQueryWrapper = uniPage.buildQueryWrapper(query -> {
            LambdaQueryWrapper<Combo> wrapper = new LambdaQueryWrapper<>();
            wrapper.eq(StringUtils.isNotBlank(query.getDeviceId()), Combo::getDeviceId, query.getDeviceId())
                    .like(StringUtils.isNotBlank(query.getComboName()), Combo::getComboName, query.getComboName());
            return wrapper;
        });
        return comboService.page(page, lambdaQueryWrapper);
    }

    @PostMapping("/editCombo")
    @PreAuthorize("hasRole('ADMIN')")
    public boolean editCombo(@RequestBody Combo combo) {

        // updateById picks the row by the combo's id and returns the boolean result from
        // ComboService.
        return comboService.updateById(combo);
    }

    /**
     * A comma-separated deviceId creates one combo per device.
     */
    @PostMapping("/addCombo")
    @PreAuthorize("hasRole('ADMIN')")
    public boolean addCombo(@RequestBody Combo combo) {

        // Fan-out happens only when deviceId contains a comma. For example, "d1,d2,d3" saves three
        // combos that share channel, duration, name, price and image, each with one device id.
        // Other fields are not copied. String.split keeps surrounding spaces, so "d1, d2" yields "
        // d2", and it drops trailing empty pieces, so "d1,d2," yields two combos.
        if (StringUtils.isNotBlank(combo.getDeviceId()) && combo.getDeviceId().contains(",")) {
            String deviceId = combo.getDeviceId();
            String[] split = deviceId.split(",");
            List<Combo> list = new ArrayList<>();
            for (String s : split) {
                Combo c = new Combo();
                c.setChannelId(combo.getChannelId());
                c.setComboDuration(combo.getComboDuration());
                c.setComboName(combo.getComboName());
                c.setComboPrice(combo.getComboPrice());
                c.setDeviceId(s);
                c.setImage(combo.getImage());
                list.add(c);
            }
            // The list is written through saveBatch. A deviceId with no comma, including a null or
            // blank one, falls through and is saved as the single combo received.
            return comboService.saveBatch(list);
        }
        return comboService.save(combo);
    }

    @PostMapping("/delete")
    @PreAuthorize("hasRole('ADMIN')")
    public boolean delete(@RequestParam("comboId") Integer comboId) {
        return comboService.removeById(comboId);
    }

}
