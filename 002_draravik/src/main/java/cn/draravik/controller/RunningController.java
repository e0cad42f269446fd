/*
 * Provides admin create, read, update and delete for RunConsultation records, working directly
 * through RunConsultationMapper. It offers a paged search filtered by lesion text, a combined
 * insert-or-update that first validates four required text fields, and a delete by id. Validation
 * failures surface as a single ServiceException that carries every problem found.
 */
package cn.draravik.controller;

import cn.draravik.entity.po.RunConsultation;
import cn.draravik.entity.vo.ResultData;
import cn.draravik.entity.vo.UniPage;
import cn.draravik.exception.ServiceException;
import cn.draravik.mapper.RunConsultationMapper;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/pc/admin/running")
public class RunningController {

    @Resource
    private RunConsultationMapper runConsultationMapper;

    @PostMapping("/getConsults")
    public Page<RunConsultation> page(@RequestBody UniPage<RunConsultation> uniPage) {

        // UniPage supplies both the Page (current page and size) and the wrapper. The lambda adds
        // a LIKE on lesion only when the query's lesion is non-blank, so a blank filter leaves the
        // wrapper empty and pages over all rows.
        Page<RunConsultation> page = uniPage.getPage();
        LambdaQueryWrapper<RunConsultation> queryWrapper = uniPage.buildQueryWrapper(query -> {
            LambdaQueryWrapper<RunConsultation> lambdaQueryWrapper = new LambdaQueryWrapper<>();
            lambdaQueryWrapper.like(StringUtils.isNotBlank(query.getLesion()),
                    RunConsultation::getLesion,query.getLesion());
            return lambdaQueryWrapper;
        });
        return runConsultationMapper.selectPage(page, queryWrapper);
    }

    @PostMapping("/addOrUpdate")
    public ResultData addOrUpdate(@RequestBody RunConsultation runConsultation) {

        List<String> msgs = new ArrayList<>();
        // Each of the four checks runs whether or not an earlier one failed. For example, a body
        // missing lesion and plan yields one exception whose message is "lesion不能为空;plan不能为空".
        if (StringUtils.isBlank(runConsultation.getLesion())) {
            msgs.add("lesion不能为空");
        }
        if (StringUtils.isBlank(runConsultation.getConclusion())) {
            msgs.add("conclusion不能为空");
        }
        if (StringUtils.isBlank(runConsultation.getQuestion())) {
            msgs.add("question不能为空");
        }
        if (StringUtils.isBlank(runConsultation.getPlan())) {
            msgs.add("plan不能为空");
        }
        if (CollectionUtils.isNotEmpty(msgs)) {
            String msg = String.join(";", msgs);
            throw new ServiceException(msg);
        }

        // A null id inserts a new record, and any non-null id goes to updateById, which picks the
        // row by that id.
        if (runConsultation.getId() == null) {
            runConsultationMapper.insert(runConsultation);
        } else {
            runConsultationMapper.updateById(runConsultation);
        }

        return ResultData.success();
    }

    @PostMapping("/delete")
    public ResultData delete(@RequestParam("id") Integer id) {

        runConsultationMapper.deleteById(id);
        return ResultData.success();
    }

}
