/*
 * Offers paged listing, creation and editing of clinic work log rows through ClinicWorkLogMapper.
 * The list can be filtered by name and phone number, newest first.
 */
package cn.draravik.controller;

import cn.draravik.entity.po.ClinicWorkLog;
import cn.draravik.entity.vo.ResultData;
import cn.draravik.entity.vo.UniPage;
import cn.draravik.mapper.ClinicWorkLogMapper;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import java.time.LocalDate;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * mobile app - 门诊工作日志
 **/
@RestController
@RequestMapping("/mobileApp/clinic")
public class MClinicWorkLogController {

    @Resource
    private ClinicWorkLogMapper clinicWorkLogMapper;

    /**
     * 日志列表
     *
     * @return
     */
    @PostMapping("/list")
    public Page<ClinicWorkLog> list(@RequestBody UniPage<ClinicWorkLog> uniPage) {
        Page<ClinicWorkLog> page = uniPage.getPage();
        // Blank name or phone filters are skipped. Non-blank ones become contains-style LIKE
        // conditions, so "138" matches any number that has those digits anywhere.
        LambdaQueryWrapper<ClinicWorkLog> queryWrapper = uniPage.buildQueryWrapper(t -> {
            LambdaQueryWrapper<ClinicWorkLog> wrapper = new LambdaQueryWrapper<>();
            // 姓名
            wrapper.like(StringUtils.isNotBlank(t.getName()), ClinicWorkLog::getName, t.getName());
            // 手机号
            wrapper.like(StringUtils.isNotBlank(t.getPhoneNumber()), ClinicWorkLog::getPhoneNumber, t.getPhoneNumber());
            // 创建时间
            wrapper.orderByDesc(ClinicWorkLog::getCreateTime);
            return wrapper;
        });
        return clinicWorkLogMapper.selectPage(page, queryWrapper);
    }

    /**
     * 添加日志
     */
    @PostMapping("/addLog")
    public ResultData addLog(@RequestBody ClinicWorkLog clinicWorkLog) {
        // A missing createTime defaults to today's date. It is a LocalDate, so no time of day is
        // kept.
        if (clinicWorkLog.getCreateTime() == null) {
            clinicWorkLog.setCreateTime(LocalDate.now());
        }

        clinicWorkLogMapper.insert(clinicWorkLog);
        return ResultData.success();
    }

    /**
     * 编辑日志
     */
    @PostMapping("/editLog")
    public ResultData editLog(@RequestBody ClinicWorkLog clinicWorkLog) {
        // The row is chosen by the body's id. Under MyBatis-Plus's default null-skipping update,
        // fields left null in the body keep their stored values.
        clinicWorkLogMapper.updateById(clinicWorkLog);
        return ResultData.success();
    }

}
