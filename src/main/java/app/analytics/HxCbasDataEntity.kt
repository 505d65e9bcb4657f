package app.analytics

/**
 * 上报数据实体
 */
data class HxCbasDataEntity(
    var id: Int?, // id
    val type: Int, // 类型
    val content: String, // 上报内容
    val time: Long // 时间
)
