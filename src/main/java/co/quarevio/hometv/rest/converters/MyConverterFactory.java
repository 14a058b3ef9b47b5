/*
 * A Retrofit converter factory that sends each conversion to the JSON or XML factory. The choice
 * follows the ISpectarAPI.Json or ISpectarAPI.Xml annotation on the API method. Methods with
 * neither annotation get null, which leaves them to other registered factories.
 */
package co.quarevio.hometv.rest.converters;

import co.quarevio.hometv.rest.ISpectarAPI;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

public class MyConverterFactory extends Converter.Factory {

    private final Converter.Factory mJson;
    private final Converter.Factory mXml;

    public MyConverterFactory(Converter.Factory json, Converter.Factory xml) {
        mJson = json;
        mXml = xml;
    }

    /**
     * The first matching annotation wins, e.g. Json listed before Xml picks JSON; with neither,
     * null is returned.
     */
    private Converter.Factory pick(Annotation[] annotations) {
        for (Annotation annotation : annotations) {
            if (annotation instanceof ISpectarAPI.Json) {
                return mJson;
            }
            if (annotation instanceof ISpectarAPI.Xml) {
                return mXml;
            }
        }
        return null;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        Converter.Factory factory = pick(annotations);
        // Returning null tells Retrofit that this factory can't convert the type, so it tries the
        // next factory.
        return factory == null ? null : factory.responseBodyConverter(type, annotations, retrofit);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
            Annotation[] methodAnnotations, Retrofit retrofit) {
        // Request bodies are matched by the method's annotations, not the parameter's.
        Converter.Factory factory = pick(methodAnnotations);
        return factory == null ? null : factory.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
    }
}
