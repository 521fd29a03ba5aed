package buk.borodisas.sampio.models

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

/**
 * Serializable so it can be passed in a Bundle; title and description read hob3 and hob4.
 */
@Entity
open class Item : Serializable {

    var favorite = false
    val title: String
        get() = hob3
    val description: String
        get() = hob4

    var type = 0
    @PrimaryKey
    var hob2 = ""
    var hob3 = ""
    var hob4 = ""
    var hob1 = ""

}
