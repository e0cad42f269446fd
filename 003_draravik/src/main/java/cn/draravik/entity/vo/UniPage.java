package cn.draravik.entity.vo;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import java.util.function.Function;

import lombok.Data;

/**
 * Paging request: page number, page size (-1 for all rows) and the query body the filters are
 * read from. Binds from a JSON body and from GET parameters.
 */
@Data
public class UniPage<T> {

    private Integer currentPage = 1;

    private Integer pageSize = 10;

    private T queryBody;

    public <E> Page<E> getPage() {
        return new Page<>(currentPage, pageSize);
    }

    /**
     * Builds the filter from the query body.
     */
    public <E> LambdaQueryWrapper<E> buildQueryWrapper(Function<T, LambdaQueryWrapper<E>> builder) {
        return builder.apply(queryBody);
    }
}
