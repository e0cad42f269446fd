/*
 * Offers paged listing, creation, update and deletion of inventory statistics rows. Listing
 * filters by exact type and by partial product name, newest first. On add and update, the
 * remaining quantity is recomputed on the server from the stock and outbound quantities, and any
 * value the client sent for it is ignored.
 */
package cn.draravik.controller;

import cn.draravik.entity.po.InventoryStatistics;
import cn.draravik.entity.vo.ResultData;
import cn.draravik.entity.vo.UniPage;
import cn.draravik.mapper.InventoryStatisticsMapper;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import java.time.LocalDate;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * mobile app - 门诊库存
 **/
@RestController
@RequestMapping("/mobileApp/inventory")
public class MInventoryController {

    @Resource
    InventoryStatisticsMapper inventoryStatisticsMapper;

    /**
     * 分页查询库存统计表
     *
     * @param uniPage
     * @return
     */
    @PostMapping("/getStatistics")
    public Page<InventoryStatistics> page(@RequestBody UniPage<InventoryStatistics> uniPage) {
        Page<InventoryStatistics> page = uniPage.getPage();
        // The type filter applies only when a type is given, and the product name only when it is
        // non-blank. With neither, every row is returned, newest first.
        LambdaQueryWrapper<InventoryStatistics> queryWrapper = uniPage.buildQueryWrapper(params -> {
            LambdaQueryWrapper<InventoryStatistics> wrapper = new LambdaQueryWrapper<>();
            // 库存类型
            wrapper.eq(params.getType() != null, InventoryStatistics::getType, params.getType());
            // 产品名称
            wrapper.like(StringUtils.isNotBlank(params.getProductName()), InventoryStatistics::getProductName, params.getProductName());
            // 创建时间倒序
            wrapper.orderByDesc(InventoryStatistics::getCreateTime);
            return wrapper;
        });
        return inventoryStatisticsMapper.selectPage(page, queryWrapper);
    }

    /**
     * 新增库存统计表
     *
     * @param inventoryStatistics
     * @return ResultData
     */
    @PostMapping("/addStatistics")
    public ResultData addStatistics(@RequestBody InventoryStatistics inventoryStatistics) {
        // The remaining quantity is recomputed as stock minus outbound, so 100 in stock and 30 out
        // gives 70, whatever remainingQuantity the client sent.
        inventoryStatistics.setRemainingQuantity(inventoryStatistics.getQuantityInStock() - inventoryStatistics.getOutboundQuantity());
        // On creation, createTime is always replaced with today's date. The update path leaves it
        // as sent.
        inventoryStatistics.setCreateTime(LocalDate.now());
        inventoryStatisticsMapper.insert(inventoryStatistics);
        return ResultData.success();
    }

    /**
     * 修改库存统计表
     *
     * @param inventoryStatistics
     * @return ResultData
     */
    @PostMapping("/updateStatistics")
    public ResultData updateStatistics(@RequestBody InventoryStatistics inventoryStatistics) {
        // The request must carry both quantities, because the remaining quantity is recomputed
        // from them before the row is written.
        inventoryStatistics.setRemainingQuantity(inventoryStatistics.getQuantityInStock() - inventoryStatistics.getOutboundQuantity());
        inventoryStatisticsMapper.updateById(inventoryStatistics);
        return ResultData.success();
    }

    /**
     * 删除库存统计表
     *
     * @param id 库存统计表ID
     * @return ResultData 删除结果
     */
    @PostMapping("/deleteStatistics")
    public ResultData deleteStatistics(@RequestParam("id") Integer id) {
        // Success is returned whether or not a row with this id existed.
        inventoryStatisticsMapper.deleteById(id);
        return ResultData.success();
    }

}
