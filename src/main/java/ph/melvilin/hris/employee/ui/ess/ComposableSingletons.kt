package ph.melvilin.hris.employee.ui.ess

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Shared composable lambda instances used by the ESS screens.
 */
object ComposableSingletons {
    /**
     * Each val is created once, on first access to this object. The same instance is then handed
     * to every caller on every recomposition. Because the argument is identical each time, a
     * composable that receives it sees no change in that parameter and need not redo its work for
     * that reason. Building the lambda inline at the call site would produce a new instance on
     * each pass.
     */
    object EssScreensKt {
        /**
         * The first argument is the key the runtime uses to identify this lambda's group in the
         * composition. Changing it makes the runtime treat the content as a different group, so
         * any state remembered inside it is dropped instead of kept. The second argument, false,
         * means the instance does not track updates to its block. That suits a block that is set
         * once here and never replaced.
         */
        internal val lambda_1: Function2<Composer, Int, Unit> = composableLambdaInstance(1309404802, false, EssScreensLambda1) as Function2<Composer, Int, Unit>
        /**
         * composableLambdaInstance returns one type that covers several arities, and the cast
         * fixes the one callers see. The type named in the cast must take the same parameters as
         * the block passed in, because the instance forwards each call to its block with that many
         * arguments. The plain Function2 fields take no content arguments, only the Composer for
         * the current composition and the Int flags. Callers supply both through the composable
         * call convention, not by hand.
         */
        internal val lambda_2: Function2<Composer, Int, Unit> = composableLambdaInstance(-1305093599, false, EssScreensLambda13) as Function2<Composer, Int, Unit>
        internal val lambda_3: Function2<Composer, Int, Unit> = composableLambdaInstance(1601471557, false, EssScreensLambda24) as Function2<Composer, Int, Unit>
        internal val lambda_4: Function2<Composer, Int, Unit> = composableLambdaInstance(733547016, false, EssScreensLambda35) as Function2<Composer, Int, Unit>
        internal val lambda_5: Function2<Composer, Int, Unit> = composableLambdaInstance(1600604284, false, EssScreensLambda46) as Function2<Composer, Int, Unit>
        internal val lambda_6: Function2<Composer, Int, Unit> = composableLambdaInstance(748775807, false, EssScreensLambda57) as Function2<Composer, Int, Unit>
        internal val lambda_7: Function2<Composer, Int, Unit> = composableLambdaInstance(-1141275651, false, EssScreensLambda68) as Function2<Composer, Int, Unit>
        internal val lambda_8: Function2<Composer, Int, Unit> = composableLambdaInstance(-1993104128, false, EssScreensLambda79) as Function2<Composer, Int, Unit>
        internal val lambda_9: Function2<Composer, Int, Unit> = composableLambdaInstance(411811710, false, EssScreensLambda90) as Function2<Composer, Int, Unit>
        /**
         * Field numbers and block suffixes do not line up. For example, lambda_2 uses
         * EssScreensLambda13 and lambda_10 uses EssScreensLambda2. To find what a field draws, go
         * by the block name, not by the field's number.
         */
        internal val lambda_10: Function2<Composer, Int, Unit> = composableLambdaInstance(-440016767, false, EssScreensLambda2) as Function2<Composer, Int, Unit>
        internal val lambda_11: Function2<Composer, Int, Unit> = composableLambdaInstance(1964899071, false, EssScreensLambda4) as Function2<Composer, Int, Unit>
        internal val lambda_12: Function2<Composer, Int, Unit> = composableLambdaInstance(1113070594, false, EssScreensLambda5) as Function2<Composer, Int, Unit>
        internal val lambda_13: Function2<Composer, Int, Unit> = composableLambdaInstance(-776980864, false, EssScreensLambda6) as Function2<Composer, Int, Unit>
        internal val lambda_14: Function2<Composer, Int, Unit> = composableLambdaInstance(-1628809341, false, EssScreensLambda7) as Function2<Composer, Int, Unit>
        internal val lambda_15: Function2<Composer, Int, Unit> = composableLambdaInstance(776106497, false, EssScreensLambda8) as Function2<Composer, Int, Unit>
        internal val lambda_16: Function2<Composer, Int, Unit> = composableLambdaInstance(-75721980, false, EssScreensLambda9) as Function2<Composer, Int, Unit>
        internal val lambda_17: Function2<Composer, Int, Unit> = composableLambdaInstance(-1965773438, false, EssScreensLambda10) as Function2<Composer, Int, Unit>
        /**
         * Most fields here are Function2, and a handful take a scope receiver. When changing a
         * block, keep its parameter list in step with the cast on its field. Otherwise the field's
         * declared type and what the block accepts will disagree when the content is invoked.
         */
        internal val lambda_18: Function2<Composer, Int, Unit> = composableLambdaInstance(1477365381, false, EssScreensLambda11) as Function2<Composer, Int, Unit>
        internal val lambda_19: Function2<Composer, Int, Unit> = composableLambdaInstance(-412686077, false, EssScreensLambda12) as Function2<Composer, Int, Unit>
        internal val lambda_20: Function2<Composer, Int, Unit> = composableLambdaInstance(-1264514554, false, EssScreensLambda14) as Function2<Composer, Int, Unit>
        internal val lambda_21: Function2<Composer, Int, Unit> = composableLambdaInstance(1140401284, false, EssScreensLambda15) as Function2<Composer, Int, Unit>
        internal val lambda_22: Function2<Composer, Int, Unit> = composableLambdaInstance(288572807, false, EssScreensLambda16) as Function2<Composer, Int, Unit>
        internal val lambda_23: Function2<Composer, Int, Unit> = composableLambdaInstance(-1439913278, false, EssScreensLambda17) as Function2<Composer, Int, Unit>
        internal val lambda_24: Function2<Composer, Int, Unit> = composableLambdaInstance(-2076792289, false, EssScreensLambda18) as Function2<Composer, Int, Unit>
        internal val lambda_25: Function2<Composer, Int, Unit> = composableLambdaInstance(113174083, false, EssScreensLambda19) as Function2<Composer, Int, Unit>
        internal val lambda_26: Function2<Composer, Int, Unit> = composableLambdaInstance(-523704928, false, EssScreensLambda20) as Function2<Composer, Int, Unit>
        internal val lambda_27: Function2<Composer, Int, Unit> = composableLambdaInstance(1666261444, false, EssScreensLambda21) as Function2<Composer, Int, Unit>
        internal val lambda_28: Function2<Composer, Int, Unit> = composableLambdaInstance(1029382433, false, EssScreensLambda22) as Function2<Composer, Int, Unit>
        internal val lambda_29: Function2<Composer, Int, Unit> = composableLambdaInstance(724596340, false, EssScreensLambda23) as Function2<Composer, Int, Unit>
        internal val lambda_30: Function2<Composer, Int, Unit> = composableLambdaInstance(-1095327563, false, EssScreensLambda25) as Function2<Composer, Int, Unit>
        /**
         * Here the first parameter is a RowScope, ahead of the Composer and the Int. This is the
         * shape of content placed in a slot that lays out its children in a row. Pass this field
         * only where such a RowScope content parameter is expected. A slot typed as Function2
         * would not supply the scope.
         */
        internal val lambda_31: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-416421493, false, EssScreensLambda26) as Function3<RowScope, Composer, Int, Unit>
        internal val lambda_32: Function2<Composer, Int, Unit> = composableLambdaInstance(590101560, false, EssScreensLambda27) as Function2<Composer, Int, Unit>
        internal val lambda_33: Function2<Composer, Int, Unit> = composableLambdaInstance(458463009, false, EssScreensLambda28) as Function2<Composer, Int, Unit>
        internal val lambda_34: Function2<Composer, Int, Unit> = composableLambdaInstance(1051951680, false, EssScreensLambda29) as Function2<Composer, Int, Unit>
        internal val lambda_35: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-1734938523, false, EssScreensLambda30) as Function3<RowScope, Composer, Int, Unit>
        internal val lambda_36: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-998742245, false, EssScreensLambda31) as Function3<RowScope, Composer, Int, Unit>
        internal val lambda_37: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(182918560, false, EssScreensLambda32) as Function3<RowScope, Composer, Int, Unit>
        internal val lambda_38: Function2<Composer, Int, Unit> = composableLambdaInstance(64769966, false, EssScreensLambda33) as Function2<Composer, Int, Unit>
        internal val lambda_39: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(786072688, false, EssScreensLambda34) as Function3<RowScope, Composer, Int, Unit>
        internal val lambda_40: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-1562334631, false, EssScreensLambda36) as Function3<RowScope, Composer, Int, Unit>
        /**
         * Here the first parameter is a LazyItemScope. This is content for a single item of a lazy
         * list, and it can only be supplied where the list provides that scope for each item. The
         * scope is passed in before the Composer and the Int, the same ordering the RowScope
         * fields use.
         */
        internal val lambda_41: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(1616069239, false, EssScreensLambda37) as Function3<LazyItemScope, Composer, Int, Unit>
        internal val lambda_42: Function2<Composer, Int, Unit> = composableLambdaInstance(168878308, false, EssScreensLambda38) as Function2<Composer, Int, Unit>
        internal val lambda_43: Function2<Composer, Int, Unit> = composableLambdaInstance(-1811938557, false, EssScreensLambda39) as Function2<Composer, Int, Unit>
        internal val lambda_44: Function2<Composer, Int, Unit> = composableLambdaInstance(52281858, false, EssScreensLambda40) as Function2<Composer, Int, Unit>
        internal val lambda_45: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(2083135524, false, EssScreensLambda41) as Function3<LazyItemScope, Composer, Int, Unit>
        internal val lambda_46: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-875728820, false, EssScreensLambda42) as Function3<RowScope, Composer, Int, Unit>
        internal val lambda_47: Function2<Composer, Int, Unit> = composableLambdaInstance(-819774508, false, EssScreensLambda43) as Function2<Composer, Int, Unit>
        internal val lambda_48: Function2<Composer, Int, Unit> = composableLambdaInstance(1515647317, false, EssScreensLambda44) as Function2<Composer, Int, Unit>
        internal val lambda_49: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(2026781079, false, EssScreensLambda45) as Function3<RowScope, Composer, Int, Unit>
        internal val lambda_50: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(126359360, false, EssScreensLambda47) as Function3<RowScope, Composer, Int, Unit>
        internal val lambda_51: Function2<Composer, Int, Unit> = composableLambdaInstance(1422761299, false, EssScreensLambda48) as Function2<Composer, Int, Unit>
        internal val lambda_52: Function2<Composer, Int, Unit> = composableLambdaInstance(-677949752, false, EssScreensLambda49) as Function2<Composer, Int, Unit>
        internal val lambda_53: Function2<Composer, Int, Unit> = composableLambdaInstance(1550171047, false, EssScreensLambda50) as Function2<Composer, Int, Unit>
        internal val lambda_54: Function2<Composer, Int, Unit> = composableLambdaInstance(502331908, false, EssScreensLambda51) as Function2<Composer, Int, Unit>
        internal val lambda_55: Function2<Composer, Int, Unit> = composableLambdaInstance(1607559913, false, EssScreensLambda52) as Function2<Composer, Int, Unit>
        internal val lambda_56: Function2<Composer, Int, Unit> = composableLambdaInstance(-345285408, false, EssScreensLambda53) as Function2<Composer, Int, Unit>
        internal val lambda_57: Function2<Composer, Int, Unit> = composableLambdaInstance(818295777, false, EssScreensLambda54) as Function2<Composer, Int, Unit>
        internal val lambda_58: Function2<Composer, Int, Unit> = composableLambdaInstance(1981876962, false, EssScreensLambda55) as Function2<Composer, Int, Unit>
        internal val lambda_59: Function2<Composer, Int, Unit> = composableLambdaInstance(537007141, false, EssScreensLambda56) as Function2<Composer, Int, Unit>
        internal val lambda_60: Function2<Composer, Int, Unit> = composableLambdaInstance(-1980538521, false, EssScreensLambda58) as Function2<Composer, Int, Unit>
        internal val lambda_61: Function2<Composer, Int, Unit> = composableLambdaInstance(-418157474, false, EssScreensLambda59) as Function2<Composer, Int, Unit>
        internal val lambda_62: Function2<Composer, Int, Unit> = composableLambdaInstance(1072411231, false, EssScreensLambda60) as Function2<Composer, Int, Unit>
        internal val lambda_63: Function2<Composer, Int, Unit> = composableLambdaInstance(-1731987360, false, EssScreensLambda61) as Function2<Composer, Int, Unit>
        internal val lambda_64: Function2<Composer, Int, Unit> = composableLambdaInstance(-241418655, false, EssScreensLambda62) as Function2<Composer, Int, Unit>
        internal val lambda_65: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-1558084931, false, EssScreensLambda63) as Function3<RowScope, Composer, Int, Unit>
        internal val lambda_66: Function2<Composer, Int, Unit> = composableLambdaInstance(2114205659, false, EssScreensLambda64) as Function2<Composer, Int, Unit>
        internal val lambda_67: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-319605179, false, EssScreensLambda65) as Function3<RowScope, Composer, Int, Unit>
        internal val lambda_68: Function2<Composer, Int, Unit> = composableLambdaInstance(-988143167, false, EssScreensLambda66) as Function2<Composer, Int, Unit>
        internal val lambda_69: Function2<Composer, Int, Unit> = composableLambdaInstance(-1106494880, false, EssScreensLambda67) as Function2<Composer, Int, Unit>
        internal val lambda_70: Function2<Composer, Int, Unit> = composableLambdaInstance(1673450018, false, EssScreensLambda69) as Function2<Composer, Int, Unit>
        internal val lambda_71: Function2<Composer, Int, Unit> = composableLambdaInstance(1649071577, false, EssScreensLambda70) as Function2<Composer, Int, Unit>
        internal val lambda_72: Function2<Composer, Int, Unit> = composableLambdaInstance(-356419302, false, EssScreensLambda71) as Function2<Composer, Int, Unit>
        internal val lambda_73: Function2<Composer, Int, Unit> = composableLambdaInstance(1933057115, false, EssScreensLambda72) as Function2<Composer, Int, Unit>
        internal val lambda_74: Function2<Composer, Int, Unit> = composableLambdaInstance(-72433764, false, EssScreensLambda73) as Function2<Composer, Int, Unit>
        internal val lambda_75: Function2<Composer, Int, Unit> = composableLambdaInstance(-1238558615, false, EssScreensLambda74) as Function2<Composer, Int, Unit>
        internal val lambda_76: Function2<Composer, Int, Unit> = composableLambdaInstance(-886290582, false, EssScreensLambda75) as Function2<Composer, Int, Unit>
        internal val lambda_77: Function2<Composer, Int, Unit> = composableLambdaInstance(892764264, false, EssScreensLambda76) as Function2<Composer, Int, Unit>
        internal val lambda_78: Function2<Composer, Int, Unit> = composableLambdaInstance(-1103525517, false, EssScreensLambda77) as Function2<Composer, Int, Unit>
        internal val lambda_79: Function2<Composer, Int, Unit> = composableLambdaInstance(1915661108, false, EssScreensLambda78) as Function2<Composer, Int, Unit>
        internal val lambda_80: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1474697859, false, EssScreensLambda80) as Function3<RowScope, Composer, Int, Unit>
        internal val lambda_81: Function2<Composer, Int, Unit> = composableLambdaInstance(-1989185158, false, EssScreensLambda81) as Function2<Composer, Int, Unit>
        internal val lambda_82: Function2<Composer, Int, Unit> = composableLambdaInstance(689712739, false, EssScreensLambda82) as Function2<Composer, Int, Unit>
        internal val lambda_83: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(754783166, false, EssScreensLambda83) as Function3<RowScope, Composer, Int, Unit>
        internal val lambda_84: Function2<Composer, Int, Unit> = composableLambdaInstance(-423048171, false, EssScreensLambda84) as Function2<Composer, Int, Unit>
        internal val lambda_85: Function2<Composer, Int, Unit> = composableLambdaInstance(-1697971726, false, EssScreensLambda85) as Function2<Composer, Int, Unit>
        /**
         * This entry and the other LazyItemScope fields are meant for list item content. Moving
         * one into a row slot or a plain content slot needs the cast and the block changed
         * together.
         */
        internal val lambda_86: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(-1891093965, false, EssScreensLambda86) as Function3<LazyItemScope, Composer, Int, Unit>
        internal val lambda_87: Function2<Composer, Int, Unit> = composableLambdaInstance(-319668954, false, EssScreensLambda87) as Function2<Composer, Int, Unit>
        internal val lambda_88: Function2<Composer, Int, Unit> = composableLambdaInstance(1696319268, false, EssScreensLambda88) as Function2<Composer, Int, Unit>
        internal val lambda_89: Function2<Composer, Int, Unit> = composableLambdaInstance(378369933, false, EssScreensLambda89) as Function2<Composer, Int, Unit>
        internal val lambda_90: Function2<Composer, Int, Unit> = composableLambdaInstance(-48899796, false, EssScreensLambda91) as Function2<Composer, Int, Unit>
        internal val lambda_91: Function2<Composer, Int, Unit> = composableLambdaInstance(2135061770, false, EssScreensLambda92) as Function2<Composer, Int, Unit>
        internal val lambda_92: Function2<Composer, Int, Unit> = composableLambdaInstance(-754108213, false, EssScreensLambda93) as Function2<Composer, Int, Unit>
        internal val lambda_93: Function2<Composer, Int, Unit> = composableLambdaInstance(1923038124, false, EssScreensLambda94) as Function2<Composer, Int, Unit>
        internal val lambda_94: Function2<Composer, Int, Unit> = composableLambdaInstance(-1225077879, false, EssScreensLambda95) as Function2<Composer, Int, Unit>
        internal val lambda_95: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(909811146, false, EssScreensLambda96) as Function3<LazyItemScope, Composer, Int, Unit>
        internal val lambda_96: Function2<Composer, Int, Unit> = composableLambdaInstance(-1618601925, false, EssScreensLambda97) as Function2<Composer, Int, Unit>
        internal val lambda_97: Function2<Composer, Int, Unit> = composableLambdaInstance(1903528700, false, EssScreensLambda98) as Function2<Composer, Int, Unit>
        internal val lambda_98: Function2<Composer, Int, Unit> = composableLambdaInstance(940252381, false, EssScreensLambda99) as Function2<Composer, Int, Unit>
        internal val lambda_99: Function2<Composer, Int, Unit> = composableLambdaInstance(712736698, false, EssScreensLambda100) as Function2<Composer, Int, Unit>
        /**
         * The last field points at EssScreensLambda3, another case where numbering gives no clue
         * to content. A new entry needs a key of its own and a cast whose parameter list matches
         * its block. Reusing a key or a block here would leave two fields identified the same way
         * to the runtime.
         */
        internal val lambda_100: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(-1020690181, false, EssScreensLambda3) as Function3<LazyItemScope, Composer, Int, Unit>
    }
}
