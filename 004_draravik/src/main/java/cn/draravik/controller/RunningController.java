/*
 * Serves running-consultation records to the mobile app. One endpoint pages through every record,
 * and the other merges the records for several ids into a single unsaved RunConsultation. Both
 * read through RunConsultationMapper and share no state.
 */
package cn.draravik.controller;

import cn.draravik.entity.po.RunConsultation;
import cn.draravik.exception.ServiceException;
import cn.draravik.mapper.RunConsultationMapper;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/mobileApp/running")
public class RunningController {

    @Resource
    private RunConsultationMapper runConsultationMapper;

    @GetMapping("/getRunConsults")
    public Page<RunConsultation> getRunConsult(@RequestParam("currentPage") Integer currentPage,
                                               @RequestParam("pageSize") Integer pageSize){
        // A null wrapper adds no condition and no ordering, so every row is paged.
        Page<RunConsultation> page = new Page<>(currentPage, pageSize);
        return runConsultationMapper.selectPage(page,null);
    }

    @PostMapping("/getRunConsultByIds")
    public RunConsultation getRunConsultByIds(@RequestBody List<Integer> ids){
        // An empty or null id list is rejected with a ServiceException before any query runs.
        if(CollectionUtils.isEmpty(ids)) throw new ServiceException("参数ids不能为空");
        List<RunConsultation> runConsultations = runConsultationMapper.selectByIds(ids);
        RunConsultation consultation = new RunConsultation();
        // 将多条记录去重后合并为一条
        String lesion = runConsultations.stream().map(RunConsultation::getLesion).distinct().collect(Collectors.joining(";"));
        consultation.setLesion(lesion);
        // Conclusions and plans are de-duplicated the same way but joined by line breaks; ids with
        // no row contribute nothing.
        String conclusion = runConsultations.stream().map(RunConsultation::getConclusion).distinct().collect(Collectors.joining("\n"));
        consultation.setConclusion(conclusion);
        String plan = runConsultations.stream().map(RunConsultation::getPlan).distinct().collect(Collectors.joining("\n"));
        consultation.setPlan(plan);
        // Only the three merged fields are set, so the returned object carries no id.
        return consultation;
    }

}
