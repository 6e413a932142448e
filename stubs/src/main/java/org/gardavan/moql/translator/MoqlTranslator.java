/* Stand-in for the org.gardavan.moql library (absent, not served by any registry): writes an XML syntax tree back as SQL of a dialect. */
package org.gardavan.moql.translator;

import org.gardavan.moql.MoqlException;
import org.gardavan.moql.metadata.SelectorMetadata;
import org.gardavan.moql.sql.SqlDialectType;
import org.gardavan.moql.sql.SqlLexer;

public abstract class MoqlTranslator {

    /**
     * Row limits are written as LIMIT/OFFSET (MySQL, PostgreSQL, H2), OFFSET ... FETCH (Oracle,
     * DB2) or TOP / OFFSET ... FETCH (SQL Server); quoted identifiers get the dialect's quotes.
     */
    public static String translateXml2Sql(String xml, SqlDialectType dialectType) throws MoqlException {
        SelectorMetadata metadata = SelectorMetadata.fromXml(xml);
        if (dialectType == null) {
            dialectType = SqlDialectType.MYSQL;
        }
        Long offset = metadata.getOffset() != null && metadata.getOffset() > 0 ? metadata.getOffset() : null;
        Long limit = metadata.getLimit();
        StringBuilder sb = new StringBuilder("SELECT ");
        if (metadata.isDistinct()) {
            sb.append("DISTINCT ");
        }
        if (dialectType == SqlDialectType.SQLSERVER && limit != null && offset == null) {
            sb.append("TOP ").append(limit).append(' ');
        }
        for (int i = 0; i < metadata.getColumns().size(); i++) {
            SelectorMetadata.SelectColumn column = metadata.getColumns().get(i);
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(convert(column.getExpression(), dialectType));
            if (column.getAlias() != null) {
                sb.append(" AS ").append(convert(column.getAlias(), dialectType));
            }
        }
        if (metadata.getFrom() != null) {
            sb.append(" FROM ").append(convert(metadata.getFrom(), dialectType));
        }
        if (metadata.getWhere() != null) {
            sb.append(" WHERE ").append(convert(metadata.getWhere(), dialectType));
        }
        if (!metadata.getGroupBy().isEmpty()) {
            sb.append(" GROUP BY ");
            for (int i = 0; i < metadata.getGroupBy().size(); i++) {
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(convert(metadata.getGroupBy().get(i), dialectType));
            }
        }
        if (metadata.getHaving() != null) {
            sb.append(" HAVING ").append(convert(metadata.getHaving(), dialectType));
        }
        if (!metadata.getOrderBy().isEmpty()) {
            sb.append(" ORDER BY ");
            for (int i = 0; i < metadata.getOrderBy().size(); i++) {
                SelectorMetadata.OrderColumn column = metadata.getOrderBy().get(i);
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(convert(column.getExpression(), dialectType));
                if (column.isDescending()) {
                    sb.append(" DESC");
                }
            }
        } else if (dialectType == SqlDialectType.SQLSERVER && offset != null) {
            // SQL Server only accepts OFFSET after an ORDER BY
            sb.append(" ORDER BY (SELECT NULL)");
        }
        appendLimit(sb, dialectType, offset, limit);
        return sb.toString();
    }

    protected static void appendLimit(StringBuilder sb, SqlDialectType dialectType, Long offset, Long limit) {
        switch (dialectType) {
        case MYSQL:
            if (limit != null || offset != null) {
                // MySQL has no OFFSET without LIMIT; its manual's idiom is the largest row count
                sb.append(" LIMIT ").append(limit != null ? limit.toString() : "18446744073709551615");
            }
            if (offset != null) {
                sb.append(" OFFSET ").append(offset);
            }
            break;
        case POSTGRESQL:
        case H2:
            if (limit != null) {
                sb.append(" LIMIT ").append(limit);
            }
            if (offset != null) {
                sb.append(" OFFSET ").append(offset);
            }
            break;
        case SQLSERVER:
            if (offset != null) {
                sb.append(" OFFSET ").append(offset).append(" ROWS");
                if (limit != null) {
                    sb.append(" FETCH NEXT ").append(limit).append(" ROWS ONLY");
                }
            }
            break;
        default:
            if (offset != null) {
                sb.append(" OFFSET ").append(offset).append(" ROWS");
            }
            if (limit != null) {
                sb.append(offset != null ? " FETCH NEXT " : " FETCH FIRST ").append(limit).append(" ROWS ONLY");
            }
            break;
        }
    }

    protected static String convert(String text, SqlDialectType dialectType) throws MoqlException {
        return SqlLexer.render(SqlLexer.tokenize(text), dialectType);
    }
}
