// Stands in for Play services ApiExceptionMapper.
package mapper;

public final class ExceptionMapper {
    public final int kind;

    public ExceptionMapper(int kind) {
        this.kind = kind;
    }
}
